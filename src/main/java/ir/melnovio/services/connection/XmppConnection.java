/*
 * Owns at most one Smack TCP connection and its login, run on a single worker thread so that
 * connecting, logging in, sending and closing happen one at a time off the caller's thread.
 * connect stores the account and queues a login. disconnect and reconnect bump a generation
 * counter, so a queued login from an older call returns before it connects. Connection events go
 * to ConnectionBase.notifyListeners as 0, 1 or 2, and every chat created on the connection gets
 * the message listener given to the constructor. The generation, the pending flag and the
 * connection are shared with the worker and are read and written under the object's lock.
 */
package ir.melnovio.services.connection;

import android.util.Log;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The live order-message connection over XMPP (Smack). Connecting and sending run on a background
 * thread of their own; incoming chat messages go to the given listener.
 */
public class XmppConnection extends ConnectionBase {

    /**
     * The standard XMPP client port.
     */
    private static final int PORT = 5222;

    /**
     * A single thread, so queued logins, closes and sends run strictly in the order they were
     * queued.
     */
    private final Executor worker = Executors.newSingleThreadExecutor();
    private final ChatMessageListener messageListener;
    private XMPPTCPConnection connection;
    private String host;
    private String username;
    private String password;
    /** A login is queued or running. */
    private boolean pending;
    /** Grows with every connect and disconnect; a queued login of an older one gives up. */
    private int generation;

    public XmppConnection(ChatMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Connects and logs in as username@host, unless that account is already logged in or logging in.
     */
    public synchronized void connect(String host, String username, String password) {
        if (host == null || username == null || username.isEmpty()) {
            return;
        }
        // Example: calling connect("h", "u", p) twice while the first login is still running
        // returns early the second time. A different user or host, or a connection that is neither
        // pending nor active, starts over. The password is not compared.
        if (username.equals(this.username) && host.equals(this.host) && (pending || isActive())) {
            return;
        }
        start(host, username, password);
    }

    private synchronized void start(final String host, final String username, final String password) {
        // disconnect closes any current connection and bumps generation. The line below bumps it
        // again for this login, and run keeps that value so that login can tell whether a newer
        // call has replaced it.
        disconnect();
        this.host = host;
        this.username = username;
        this.password = password;
        pending = true;
        final int run = ++generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                login(run, host, username, password);
            }
        });
    }

    private void login(int run, String host, String username, String password) {
        // The connection and its listeners are built outside the lock; only the generation check
        // and the hand-off below need it.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, password)
                .setServiceName(host)
                .setHost(host)
                .setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        c.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                notifyListeners(0);
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                notifyListeners(1);
            }

            @Override
            public void connectionClosed() {
                notifyListeners(2);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                notifyListeners(2);
            }
        });
        // Every chat on this connection, whether opened here or by the other side, gets the same
        // message listener, so incoming messages from any sender reach it.
        ChatManager.getInstanceFor(c).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(org.jivesoftware.smack.chat.Chat chat, boolean createdLocally) {
                chat.addMessageListener(messageListener);
            }
        });
        synchronized (this) {
            // A disconnect asked for after this login was queued wins.
            if (run != generation) {
                return;
            }
            // The connection is published before connect and login, so a disconnect that arrives
            // during them can still find it and queue its close.
            connection = c;
        }
        try {
            c.connect();
            c.login();
        } catch (Exception e) {
            Log.e("XmppConnection", "cannot log in as " + username + "@" + host, e);
            c.disconnect();
        } finally {
            synchronized (this) {
                // Only the newest login clears pending, so an older login that finishes late
                // cannot clear the flag of a login queued after it.
                if (run == generation) pending = false;
            }
        }
    }

    public synchronized boolean isActive() {
        // Active means both connected and authenticated, so a connection that is connected but not
        // yet logged in counts as inactive.
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public synchronized void reconnect() {
        // Does nothing before the first connect, since there are no stored credentials yet.
        if (username != null) {
            start(host, username, password);
        }
    }

    public synchronized void disconnect() {
        // Bumping generation makes any login still queued on the worker return without using its
        // connection.
        generation++;
        pending = false;
        final XMPPTCPConnection c = connection;
        connection = null;
        if (c != null) {
            // The close is queued on the worker behind any login that is running, so it runs only
            // after that login's connect and login return.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    c.disconnect();
                }
            });
        }
    }

    /**
     * Sends a chat message to username@host.
     */
    public synchronized void send(final String body, final String to) {
        // The connection is captured now and the send is dropped silently when there is none; host
        // is read only when the task runs on the worker.
        final XMPPTCPConnection c = connection;
        if (c == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatManager.getInstanceFor(c).createChat(to + "@" + host).sendMessage(body);
                } catch (Exception e) {
                    Log.e("XmppConnection", "cannot send to " + to, e);
                }
            }
        });
    }

    /**
     * Closes the connection for good, when the app exits.
     */
    public void shutdown() {
        disconnect();
    }
}
