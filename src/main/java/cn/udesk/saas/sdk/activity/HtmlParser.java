/*
 * Handles HTML held as strings. A lazily created single instance owns one pull parser, which
 * extractImgSrc uses to read an image source. parseHtml runs splitParagraphs and then splitImages,
 * turning a message into an ordered list of HtmlSegment entries that are either text or a whole
 * image tag. The splitting is plain substring search on the markers "<p>", "</p>", "<img" and ">".
 * stripHtml separately reduces markup to trimmed plain text with regular expressions.
 */
package cn.udesk.saas.sdk.activity;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlParser {
	private static HtmlParser instance = null;
	private XmlPullParser parser = null;

	private HtmlParser() {
		if (parser == null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				parser = factory.newPullParser();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static HtmlParser getInstance() {
		if (instance == null) {
			synchronized (HtmlParser.class) {
				instance = new HtmlParser();
			}
		}
		return instance;
	}
	
	public String extractImgSrc(String html) {
		String imgSrc = "";
		// Locking on the shared parser keeps two callers from resetting its input during a parse,
		// because setInput restarts it.
		synchronized (parser) {
			try {
				byte[] bytes = html.getBytes("UTF-8");
				parser.setInput(new ByteArrayInputStream(bytes), "utf-8");
				int type = parser.getEventType();

				// The loop keeps only the src of the last img tag it reaches. When parsing fails
				// part way, the value found so far is returned, or "" if none was found. A last
				// img without src gives null, since getAttributeValue returns null for a missing
				// attribute.
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("img")) {
							imgSrc = parser.getAttributeValue(null, "src");
						}
						break;
					default:
						break;
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("UdeskXmlParser", String.valueOf(imgSrc));
			return imgSrc;
		}
	}

	public List parseHtml(String htmlString) {
		List strings = splitParagraphs(htmlString);
		List list = splitImages(strings);
		return list;
	}

	// Segment type 0 is text, type 1 is an image tag
	public List splitImages(List strings) {
		String bigString = "";
		List list = new ArrayList();
		Iterator it = strings.iterator();
		String parserStr;
		int i = 0;
		int j = 0;
		while (it.hasNext()) {
			parserStr = (String) it.next();

			HtmlSegment info;
			if (parserStr.contains("<img")) {
				bigString = parserStr.startsWith("<p>") && parserStr.endsWith("</p>")
						? parserStr.substring(3, parserStr.length() - 4) : parserStr;
			}else{
				info = new HtmlSegment();
				info.setType(0);
				info.setText(parserStr);
				list.add(info);			
				continue;
			}
			// Each pass cuts off the text before the next image and the tag up to its first ">".
			// The text segment before an image can be empty, for example when the string starts
			// with "<img". The text segment after the last image is always added, even when it is
			// empty.
			while ((i = bigString.indexOf("<img")) > -1) {
				j = bigString.indexOf(">", i);

				info = new HtmlSegment();
				info.setType(0);
				info.setText(bigString.substring(0, i));
				list.add(info);
				info = new HtmlSegment();
				info.setType(1);
				info.setImageTag(bigString.substring(i, j + 1));
				list.add(info);
				bigString = bigString.substring(j + 1);
			}
			info = new HtmlSegment();
			info.setType(0);
			info.setText(bigString);
			list.add(info);
		}
		return list;
	}

	/**
	 * Turns &nbsp; into spaces and then cuts the text at each closed <p>…</p> pair. Text before a
	 * paragraph is kept only if something remains after removing tabs and line breaks and
	 * trimming. A paragraph is kept with its tags only if its inner text is not blank. For
	 * example, "x<p>a</p><p> </p>y" gives "x", "<p>a</p>" and "y".
	 */
	public List splitParagraphs(String text) {
		text = text.replaceAll("&nbsp;", " ");
		String bigString = text;
		List list = new ArrayList();

		int i = 0;
		int j = 0;
		while ((i = bigString.indexOf("<p>")) > -1) {
			j = bigString.indexOf("</p>", i);
			if (j < 0) {
				// an unclosed paragraph stays with the rest of the text
				break;
			}
			if (!TextUtils.isEmpty(stripLineBreaks(bigString.substring(0, i)).trim())) {
				list.add(stripLineBreaks(bigString.substring(0, i)));
			}
			if (!TextUtils.isEmpty(stripLineBreaks(bigString.substring(i + 3, j)).trim())) {
				list.add(stripLineBreaks(bigString.substring(i, j + 4)));
			}
			bigString = bigString.substring(j + 4);
		}
		// The tail is checked before line breaks are removed, so a tail made only of line breaks
		// still adds an empty string.
		if (!TextUtils.isEmpty(bigString)) {
			list.add(stripLineBreaks(bigString));
		}
		return list;
	}

	/**
	 * Removes every tab, carriage return and line feed without replacing them with spaces. Null
	 * gives "".
	 */
	private String stripLineBreaks(String text) {
		String htmlStr = "";
		if (text != null) {
			Pattern r = Pattern.compile("\t|\r|\n");
			Matcher m = r.matcher(text);
			htmlStr = m.replaceAll(""); // 过滤换行符
		}

		return htmlStr;
	}

	public String stripHtml(String htmlStr) {
		String textStr = "";
		Pattern p_script;
		Matcher m_script;
		Pattern p_style;
		Matcher m_style;
		Pattern p_html;
		Matcher m_html;
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
		// Script and style blocks are removed with their bodies before the general tag pass.
		// Otherwise only their tags would go, and their code would stay behind as text.
		p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		textStr = htmlStr;

		return textStr.trim();// 返回文本字符串
	}

}
