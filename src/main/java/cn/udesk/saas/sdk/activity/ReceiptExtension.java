package cn.udesk.saas.sdk.activity;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The delivery receipt (XEP-0184) the kit sends for a message that asked for one:
 * &lt;received xmlns='urn:xmpp:receipts' id='...'/&gt;. setReceipt takes the namespace attribute as it
 * is written into the element, and the id of the message received.
 */
public class ReceiptExtension implements PacketExtension {

	private String namespaceAttribute = "";
	private String id;

	public void setReceipt(String namespaceAttribute, String id) {
		this.namespaceAttribute = namespaceAttribute;
		this.id = id;
	}

	@Override
	public String getElementName() {
		return "received";
	}

	@Override
	public String getNamespace() {
		return "urn:xmpp:receipts";
	}

	@Override
	public CharSequence toXML() {
		return "<received" + namespaceAttribute + " id='" + StringUtils.escapeForXML(id) + "'/>";
	}
}
