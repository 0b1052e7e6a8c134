package cn.udesk.saas.sdk.activity;

/**
 * One chat message: its type and text. A type is a kind (text, image, audio, file) and a direction:
 * type = kind * 2, plus 1 for a message the user sends. On the wire the kind goes by its name.
 */
public class ChatMessage {

	public static final int TYPE_TEXT = 0;
	public static final int SENT = 1;

	private static final String[] TYPE_NAMES = { "message", "image", "audio", "file" };

	public int type;
	public String content;

	/** The wire name of the type's kind; unknown types are text. */
	public static String getTypeName(int type) {
		int kind = type / 2;
		return kind >= 0 && kind < TYPE_NAMES.length ? TYPE_NAMES[kind] : TYPE_NAMES[0];
	}

	/** The type for a wire name, received or sent; an unknown name is text. */
	public static int parseType(String name, boolean sent) {
		int kind = 0;
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equals(name)) {
				kind = i;
			}
		}
		return kind * 2 + (sent ? SENT : 0);
	}
}
