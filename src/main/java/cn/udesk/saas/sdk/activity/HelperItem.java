/*
 * Plain holder that pairs a numeric id with the text a helper list row displays.
 */
package cn.udesk.saas.sdk.activity;

public class HelperItem {
	
	public int id;
	public String text;

}
