/*
 * Keeps one app-wide session, reached through getInstance, holding the user profile, the current
 * cart, a timeout and a list of messages. The profile is saved and loaded through UserProfile,
 * while the session itself is written as JSON under the GLOBAL_DATA preference key. reset clears
 * the cart, the driver data, the cache and every default preference, then drops the instance, so
 * the next getInstance starts a fresh session.
 */
package ir.melnovio.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import ir.melnovio.model.cache.SessionCache;

import java.util.ArrayList;
import java.util.List;

public class AppSession {

    @Expose
    private transient Context context;
    @Expose
    private transient static AppSession instance;
    @Expose
    private transient int timeout;
    @Expose
    private transient int counter = 0;
    @Expose
    private transient int lastIndex = -1;
    @Expose
    private transient UserProfile settings;
    @Expose
    private transient Order2 cart;
    @Expose
    private transient List<String> notifications;

    private AppSession(Context context) {
        this.context = context;
    }

    /**
     * The first call reads GLOBAL_DATA, and Gson returns null for the empty default. That leads to
     * a new session with a blank UserProfile; otherwise the profile is loaded with
     * UserProfile.load. Every call then stores the given context.
     */
    public static AppSession getInstance(Context context) {
        if (instance == null) {
            String data = PreferenceManager.getDefaultSharedPreferences(context).getString("GLOBAL_DATA", "");
            instance = new Gson().fromJson(data, AppSession.class);
            if (instance == null) {
                instance = new AppSession(context);
                instance.settings = new UserProfile();
            } else {
                instance.settings = UserProfile.load(context);
            }
        }
        instance.context = context;
        return instance;
    }

    /**
     * Created on demand, so callers get a non-null profile even after reset or when none was
     * loaded.
     */
    public UserProfile getSettings() {
        if (settings == null) {
            settings = new UserProfile();
        }
        return settings;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The phone number comes from the argument rather than from user; the other fields are copied
     * from user one by one.
     */
    public void copyFrom(UserProfile user, String phone) {

        getSettings().setUserId(user.getUserId());
        getSettings().setPhoneNumber(phone);
        getSettings().setInvitationCode(user.getInvitationCode());
        getSettings().setFirstName(user.getFirstName());
        getSettings().setLastName(user.getLastName());
        getSettings().setBirthday(user.getBirthday());
        getSettings().setEmail(user.getEmail());
    }

    /**
     * Saves the profile first, then compares the session JSON with the stored string and writes
     * only if they differ, using apply so the write finishes in the background.
     */
    public void save() {

        // save profile separately
        getSettings().save(context);

        String data = new Gson().toJson(this);
        String oldData = PreferenceManager.getDefaultSharedPreferences(context).getString("GLOBAL_DATA", "");
        if (oldData.equals(data)) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GLOBAL_DATA", data).apply();
    }

    public int getTimeout() {
        // 0 means unset, so 15 is returned; any other value, even a negative one, is returned as
        // is.
        if (timeout == 0) {
            return 15;
        } else {
            return timeout;
        }
    }

    /**
     * Minutes until the courier reaches the sender; the session's timeout.
     */
    public int getReceivingMinutes() {
        return getTimeout();
    }

    /**
     * The general messages that arrived in this session and were not yet cleared.
     */
    public List<String> getNotifications() {
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        return notifications;
    }

    public int getNotificationCount() {
        return getNotifications().size();
    }

    public boolean hasNotifications() {
        return getNotificationCount() > 0;
    }

    public Order2 getCart() {
        if (cart == null) {
            cart = new Order2();
        }
        return cart;
    }

    /**
     * Order matters: the cart's saved data is cleared through getCart before cart is dropped, and
     * the preference wipe uses commit so it finishes before instance is set to null. The wipe also
     * removes GLOBAL_DATA and GLOBAL_BIKE_DATA.
     */
    public void reset() {
        counter = 0;
        lastIndex = -1;
        timeout = 0;
        getCart().clearSavedMotorData(context);
        cart = null;

        settings = null;
        Driver.getInstance(context).clearSavedData(context);

        SessionCache.getInstance(context).clear(context);

        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        instance = null;
    }
}
