/*
 * Maintains one XMPP session over a TLS-required TCP connection on port 5222 to the server named
 * by SessionConfig. It logs in, joins the configured multi-user room, and exchanges JSON-bodied
 * chat messages with the agent, reporting events to the UI as numbered Handler messages. connect()
 * builds the connection through createConnection() and login(), then registers this object for
 * chat packets and connection events and a PresenceListener for presences. The connection, config,
 * room and pending message are shared fields, and each close reconnects through connect() until
 * disconnect() unregisters everything.
 */
package cn.udesk.saas.sdk.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppManager implements ConnectionListener,
		PacketListener {

	/**
	 * The latest outgoing message, replaced on every sendChatMessage call.
	 */
	private Message pendingMessage;
	
	private XMPPTCPConnection connection = null;
	private Handler handler;
	private boolean active = true;
	MultiUserChat chatRoom;
	
	
	/**
	 * Only packets of type chat reach processPacket; groupchat packets do not pass this filter.
	 */
	PacketFilter messageFilter = new MessageTypeFilter(Message.Type.chat);

	private PresenceListener presenceListener = null;

	public XmppManager(Handler _handler) {
		this.handler = _handler;
		this.active = true;
	}

	/**
	 * Listeners are removed before disconnecting so that the close does not reach
	 * connectionClosed() and reconnect; clearing connectionConfig makes the next connect() build a
	 * fresh connection.
	 */
	public void disconnect() {
		active = false;
		if (connection != null) {
			connection.removePacketListener(this);
			connection.removeConnectionListener(this);
			connection.removePacketListener(presenceListener);
			handler.removeCallbacks(presenceTask);
			try {
				connection.disconnect();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		connection = null;
		connectionConfig = null;
	}
	
	ConnectionConfiguration connectionConfig;
	DiscussionHistory history;
	public void connect() {

		try {
			// The config is kept, so later calls reuse the same connection object until
			// disconnect() or a normal close clears it.
			if (connectionConfig == null)
				createConnection();
			// Does nothing while already connected; the previous PresenceListener is removed so
			// presences are not handled twice.
			if (connection != null && (!connection.isConnected())) {
				if (presenceListener != null)
					connection.removePacketListener(presenceListener);
				presenceListener = new PresenceListener();
				connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
				login();
				if (connection != null) {
					// Remove-then-add keeps exactly one registration of this object across
					// repeated connects.
					connection.removePacketListener(this);
					connection.addPacketListener(this,messageFilter);
					connection.removeConnectionListener(this);
					connection.addConnectionListener(this);
				}

				// Code 10018 is sent even when the login attempt failed, because login() swallows
				// its exceptions.
				if (handler != null)
					handler.sendEmptyMessage(10018);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The body is JSON such as {"type":..., "data":{"content":msg}, "platform":"android",
	 * "version":"1"}, and packetId becomes the packet ID, which processPacket later reports
	 * through code 10014 when the receipt arrives. Without a connection the message is built but
	 * not sent.
	 */
	public void sendChatMessage(int type, String msg, long packetId) {
		pendingMessage = new Message(SessionConfig.getInstance().getAgentJid(), Message.Type.chat);
		pendingMessage.setPacketID(String.valueOf(packetId));
		try {
			JSONObject body = new JSONObject();
			body.put("type", ChatMessage.getTypeName(type));
			JSONObject data = new JSONObject();
			data.put("content", msg);
			body.put("data", data);
			body.put("platform", "android");
			body.put("version", "1");
			pendingMessage.setBody(body.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (connection != null){
			try {
				// Adds a delivery-receipt request to the message, so the peer's receipt comes back
				// to processPacket.
				DeliveryReceiptManager.addDeliveryReceiptRequest(pendingMessage);
				connection.sendPacket(pendingMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void createConnection() {
		// The server name serves as both host and service name.
		connectionConfig = new ConnectionConfiguration(SessionConfig.getInstance().getServer(),5222,SessionConfig.getInstance().getServer());
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		connectionConfig.setDebuggerEnabled(DebugFlags.enabled);
		connection = new XMPPTCPConnection(connectionConfig);
		// Makes the library answer incoming receipt requests on this connection by itself.
		DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
		chatRoom = new MultiUserChat(connection, SessionConfig.getInstance().getRoomJid());
		history = new DiscussionHistory();
		
		
	}
	
	private void login() {
		
		try {
			connection.connect();
			// After a reconnection connect() has logged in again by itself.
			if (!connection.isAuthenticated())
				connection.login(SessionConfig.getInstance().getUserName(),SessionConfig.getInstance().getPassword());
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			
			Date date=new Date();
			
			// Setting the history start to now keeps the room from replaying messages older than
			// the join.
			history.setSince(date );
			chatRoom.join(SessionConfig.getInstance().getUserName(),
					SessionConfig.getInstance().getPassword(), history,
					SmackConfiguration.getDefaultPacketReplyTimeout());
			
			// The first presence refresh runs 5 s after login; presenceTask does not reschedule
			// itself, so it runs once per login.
			handler.postDelayed(presenceTask, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processPacket(Packet packet) {
		Log.i("packet", "========="+packet);
		if (packet instanceof Message) {
			Message msg = (Message) packet;
			
			// A receipt request is found by a string search on the serialized stanza, and the
			// reply to the agent JID carries the request's packet ID in a ReceiptExtension.
			if (msg.toString().contains("<request")) {
					// answer a receipt request from the peer
					String id =msg.getPacketID();
					ReceiptExtension receiptExtension=new ReceiptExtension();
					receiptExtension.setReceipt(" xmlns='urn:xmpp:receipts'",id);
					Message receiptMessage =new Message(SessionConfig.getInstance().getAgentJid(), Message.Type.chat);
					receiptMessage.addExtension(receiptExtension);
					try {
						connection.sendPacket(receiptMessage);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				
			}
			
			// When a handler exists, a received receipt reports its id with code 10014 and
			// returns, so any body in that stanza is not parsed.
			if (msg.getExtension("received", "urn:xmpp:receipts")!=null) {
				DeliveryReceipt receipt = (DeliveryReceipt) msg.getExtension("received", "urn:xmpp:receipts");
				if (handler != null){
					android.os.Message message = handler.obtainMessage(10014);
					message.obj = receipt.getId();
					handler.sendMessage(message);
					return;
				}
				
			}
			
			// content is taken only from data.content, and the message goes to the handler with
			// code 1 only when content is non-empty.
			if (msg.getBody() != null) {
				String message = msg.getBody();

				ChatMessage chatMsg = new ChatMessage();

				try {
					JSONObject json = new JSONObject(message);
					if (json.has("type")) {
						String type = json.optString("type");
						chatMsg.type = ChatMessage.parseType(type, false);
					}
					if (json.has("data")) {
						JSONObject data = json.getJSONObject("data");
						if (data.has("content")) {
							chatMsg.content = data.optString("content");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				if (!TextUtils.isEmpty(chatMsg.content)) {
					if (handler != null) {
						android.os.Message msgReceive = handler.obtainMessage(1);
						msgReceive.obj = chatMsg;
						handler.sendMessage(msgReceive);
					}

				}
				
			}

		}

	}

	@Override
	public void authenticated(XMPPConnection arg0) {
	}

	@Override
	public void connected(XMPPConnection arg0) {
		
	}
	@Override
	public void connectionClosed() {
		// Reconnects on every close, both normal and on error. A normal close arrives on the closed
		// connection's reader thread, which reads once more after this returns, so a fresh
		// connection is built rather than that one restarted under it.
		connectionConfig = null;
		connect();
	}

	@Override
	public void connectionClosedOnError(Exception arg0) {
		// Error closes reconnect while keeping the config, so connect() reuses the existing
		// connection object.
		connect();
	}

	@Override
	public void reconnectingIn(int arg0) {
	}

	@Override
	public void reconnectionFailed(Exception arg0) {
		
	}

	@Override
	public void reconnectionSuccessful() {
		
	}

	
	/**
	 * Accepts each subscription request by replying subscribed, and reports presence with code
	 * 10013: arg1 is 1 for unavailable and 0 for any other presence that has a status.
	 */
	private class PresenceListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			Presence presence = (Presence) packet;
			if (presence.getType().equals(Presence.Type.subscribe)) {
				Presence subscribed = new Presence(Presence.Type.subscribed);
				subscribed.setTo(presence.getFrom());
				try {
					connection.sendPacket(subscribed);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			} else if (presence.getType().equals(Presence.Type.unavailable)) {
				if (handler != null) {
					android.os.Message msg = handler.obtainMessage(10013);
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			} else if (!TextUtils.isEmpty(presence.getStatus())) {
				android.os.Message msg = handler.obtainMessage(10013);
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Posted by login() and removed by disconnect().
	 */
	Runnable presenceTask = new Runnable() {
		public void run() {
			sendOnlinePresence();
		}
	};

	/**
	 * Sends an available presence with the status text "online".
	 */
	private void sendOnlinePresence() {
		try {
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus("online");
			connection.sendPacket(presence);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		
	}
}
