/*
 * Runs a full chat session against a local XMPP server, with the test acting as the agent on a
 * second Smack connection. The manager under test reports through a main-looper handler, whose
 * messages are recorded as what/arg1/obj strings. awaitReport waits for each expected report and
 * removes it, so the same report can be expected again later. The order matters: the manager
 * connects first, then the agent joins the room whose JID and password the session config holds.
 * Messages, delivery receipts, a room leave, a server-side disconnect and a rejoin follow.
 */
package cn.udesk.saas.sdk.activity;

import static cn.dorreza.library.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The chat session against the local prosody (stubs/prosody/start.sh, started by .ci/run): the
 * test plays the agent on a second connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class XmppManagerTest {

    /**
     * This is the local chat server's certificate; setup fails early with a hint if the file is
     * absent.
     */
    private static final File CERT = new File("/tmp/udesk-prosody/localhost.crt");

    /**
     * These are copy-on-write lists because the agent's packet listener adds to them from the
     * connection's thread while the waits iterate them.
     */
    private final List<String> reports = new CopyOnWriteArrayList<String>();
    private final List<Message> agentInbox = new CopyOnWriteArrayList<Message>();
    private XmppManager xmpp;
    private XMPPTCPConnection agent;

    @Before
    public void trustTheServer() throws Exception {
        assertTrue("start the chat server first: bash stubs/prosody/start.sh", CERT.exists());
        // Builds an in-memory PKCS12 store holding only the server certificate, saves it to a temp
        // file, and points the JSSE trust-store properties at it. TLS connections made later then
        // accept that server.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        FileInputStream in = new FileInputStream(CERT);
        trust.setCertificateEntry("prosody", CertificateFactory.getInstance("X.509").generateCertificate(in));
        in.close();
        File store = File.createTempFile("prosody", ".p12");
        FileOutputStream out = new FileOutputStream(store);
        trust.store(out, "changeit".toCharArray());
        out.close();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @After
    public void tearDown() throws Exception {
        // Both connections are closed here, so an assertion that fails mid-session leaves nothing
        // connected for the next test. The trust properties are cleared afterwards.
        if (xmpp != null) {
            xmpp.disconnect();
        }
        if (agent != null && agent.isConnected()) {
            agent.disconnect();
        }
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void chatsWithTheAgent() throws Exception {
        xmpp = new XmppManager(new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                // Chat messages are recorded as type:content, and any other object is recorded by
                // its string value, null included.
                String obj = msg.obj instanceof ChatMessage ? ((ChatMessage) msg.obj).type + ":" + ((ChatMessage) msg.obj).content
                        : String.valueOf(msg.obj);
                reports.add(msg.what + "/" + msg.arg1 + "/" + obj);
            }
        });
        xmpp.connect();
        awaitReport("10018/0/null");

        ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
        // TLS is required, which relies on the trust store set up before the test.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        agent = new XMPPTCPConnection(config);
        agent.connect();
        agent.login("agent", "agent-pass");
        agent.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                agentInbox.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        // The room JID and password come from the session config, read after the first report has
        // arrived.
        MultiUserChat room = new MultiUserChat(agent, SessionConfig.getInstance().getRoomJid());
        room.join("小朵", SessionConfig.getInstance().getPassword());
        room.changeAvailabilityStatus("在线", null);
        awaitReport("10013/0/null");

        // The id 42 passed here comes back as the packet ID the agent receives, which is how the
        // message is found.
        xmpp.sendChatMessage(ChatMessage.TYPE_TEXT + ChatMessage.SENT, "你好", 42L);
        final Message question = awaitAgentMessage("42");
        assertTrue(DeliveryReceiptManager.hasDeliveryReceiptRequest(question));
        JSONObject body = new JSONObject(question.getBody());
        assertEquals("message", body.getString("type"));
        assertEquals("你好", body.getJSONObject("data").getString("content"));

        // The receipt goes back to the sender's full address with id 42, and the manager reports
        // it with 42 as its object.
        Message receipt = new Message(question.getFrom(), Message.Type.chat);
        receipt.addExtension(new DeliveryReceipt("42"));
        agent.sendPacket(receipt);
        awaitReport("10014/0/42");

        Message answer = new Message(question.getFrom(), Message.Type.chat);
        answer.setPacketID("a1");
        answer.setBody("{\"type\":\"message\",\"data\":{\"content\":\"有什么可以帮您？\"}}");
        // The answer asks for a receipt. The wait below looks for a chat message from the manager
        // whose receipt id is a1.
        DeliveryReceiptManager.addDeliveryReceiptRequest(answer);
        agent.sendPacket(answer);
        awaitReport("1/0/0:有什么可以帮您？");
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Message m : agentInbox) {
                    DeliveryReceipt r = DeliveryReceipt.getFrom(m);
                    if (m.getType() == Message.Type.chat && r != null && "a1".equals(r.getId())) {
                        return true;
                    }
                }
                return false;
            }
        });

        room.leave();
        awaitReport("10013/1/null");

        // Closes the customer's client connection from the server side through the server's
        // control tool. The test then expects the first report again.
        Process close = new ProcessBuilder("prosodyctl", "--config", new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath(),
                "shell", "c2s:close('customer@localhost')").redirectErrorStream(true).start();
        assertEquals(0, close.waitFor());
        awaitReport("10018/0/null");
        // The message goes to the bare customer address, so it reaches whatever connection the
        // manager now holds.
        Message again = new Message("customer@localhost", Message.Type.chat);
        again.setBody("{\"type\":\"message\",\"data\":{\"content\":\"还在吗？\"}}");
        agent.sendPacket(again);
        awaitReport("1/0/0:还在吗？");
        room.join("小朵", SessionConfig.getInstance().getPassword());
        room.changeAvailabilityStatus("在线", null);
        awaitReport("10013/0/null");
    }

    /**
     * remove returns true only when the report was present. Taking it out means a repeated report
     * must arrive anew to match again.
     */
    private void awaitReport(final String report) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reports.remove(report);
            }
        });
    }

    /**
     * Scans the inbox on each poll and keeps the last message with the given packet ID.
     */
    private Message awaitAgentMessage(final String id) throws Exception {
        final Message[] found = new Message[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Message m : agentInbox) {
                    if (id.equals(m.getPacketID())) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
