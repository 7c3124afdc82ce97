// Part of the stand-in for the company's API server (SpeedServer): it makes each user's account on
// the XMPP server (prosody, through prosodyctl) and sends the user a chat message whenever an
// order changes, carrying <msgType> and <msg> (the order id) as the app's SpeedService reads them.
package speed;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class Xmpp {

    static final String CONFIG = "stubs/prosody/prosody.cfg.lua";
    private static final String ACCOUNT = "speed";
    private static final String PASSWORD = "speed-server";
    private final String domain;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private XMPPTCPConnection connection;

    Xmpp(String domain) {
        this.domain = domain;
    }

    /** Makes or resets the account user@domain; false when prosody can't be reached. */
    boolean register(String user, String password) {
        try {
            Process process = new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", user, domain, password)
                    .redirectErrorStream(true).start();
            process.getInputStream().close();
            return process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (IOException | InterruptedException e) {
            SpeedServer.log("cannot register " + user + " on the XMPP server: " + e);
            return false;
        }
    }

    /** Sends on a thread of its own, so that the HTTP answer does not wait for the XMPP server. */
    void send(final String user, final String type, final String text) {
        sender.execute(() -> deliver(user, type, text));
    }

    private void deliver(String user, String type, String text) {
        try {
            if (connection == null || !connection.isAuthenticated()) {
                register(ACCOUNT, PASSWORD);
                connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(ACCOUNT, PASSWORD)
                        .setServiceName(domain)
                        .setHost(domain)
                        .setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .build());
                connection.connect();
                connection.login();
            }
            Message message = new Message(user + "@" + domain, Message.Type.chat);
            message.setBody(text);
            message.addExtension(new ExtensionElement() {
                @Override
                public String getNamespace() {
                    return "speed:order";
                }

                @Override
                public String getElementName() {
                    return "order";
                }

                @Override
                public CharSequence toXML() {
                    return "<order xmlns='speed:order'><msgType>" + type + "</msgType><msg>" + text + "</msg></order>";
                }
            });
            ChatManager.getInstanceFor(connection).createChat(user + "@" + domain).sendMessage(message);
            SpeedServer.log("told " + user + ": message type " + type + " about " + text);
        } catch (Exception e) {
            SpeedServer.log("cannot tell " + user + " over XMPP: " + e);
        }
    }

    void close() {
        sender.shutdown();
        if (connection != null) connection.disconnect();
    }
}
