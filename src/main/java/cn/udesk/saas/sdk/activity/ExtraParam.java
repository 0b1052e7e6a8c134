package cn.udesk.saas.sdk.activity;

/**
 * One query parameter of a RequestParams; encode says whether its value is URL-encoded.
 */
public class ExtraParam {

	public String name;
	public String value;
	public boolean encode = true;

}
