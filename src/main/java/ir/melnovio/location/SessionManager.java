package ir.melnovio.location;

/**
 * Keeps the login token and the order that was cancelled last, for the session that restarts at the
 * splash screen after a cancel.
 */
public class SessionManager {

    private static SessionManager instance;
    private String token;
    private int orderId;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void saveSession(String token, int orderId) {
        this.token = token;
        this.orderId = orderId;
    }
}
