/*
 * Adds local path, thumbnail URL, URL and file name fields to ChatMessage.
 */
package cn.udesk.saas.sdk.activity;

public class FileMessage extends ChatMessage {

	String localPath;
	String thumbnailUrl;
	String url;
	String fileName;

}
