package cn.udesk.saas.sdk.activity;

import java.io.InputStream;
import java.util.Properties;

/**
 * The kit's settings: the HTTP API's domain and host with its secret key, the chat server, room and
 * agent, and the user's id, name and password. They are read from session.properties beside this
 * class; a Java system property "udesk.&lt;key&gt;" overrides a key.
 */
public class SessionConfig {

	private static SessionConfig instance;

	private Properties settings = new Properties();

	private SessionConfig() {
		try {
			InputStream in = SessionConfig.class.getResourceAsStream("session.properties");
			if (in != null) {
				settings.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized SessionConfig getInstance() {
		if (instance == null) {
			instance = new SessionConfig();
		}
		return instance;
	}

	private String get(String key) {
		return System.getProperty("udesk." + key, settings.getProperty(key));
	}

	public String getDomain() {
		return get("domain");
	}

	public String getHost() {
		return get("host");
	}

	public String getSecretKey() {
		return get("secretKey");
	}

	public String getUserId() {
		return get("userId");
	}

	public String getServer() {
		return get("server");
	}

	public String getRoomJid() {
		return get("roomJid");
	}

	public String getAgentJid() {
		return get("agentJid");
	}

	public String getUserName() {
		return get("userName");
	}

	public String getPassword() {
		return get("password");
	}
}
