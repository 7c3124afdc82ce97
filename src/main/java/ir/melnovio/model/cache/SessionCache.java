/*
 * Keeps one process-wide instance, read lazily from a JSON string in default shared preferences;
 * clear() drops it and blanks the stored string, so the next getInstance starts from a new empty
 * object.
 */
package ir.melnovio.model.cache;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class SessionCache
{
    private static SessionCache instance;

    public static SessionCache getInstance(Context context) {
        if (instance == null) {
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString("awdiuawd8i", "");
            instance = new Gson().fromJson(json, SessionCache.class);
        }

        // Covers an empty stored string, for which Gson returns null.
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    public void clear(Context context) {
        instance = null;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("awdiuawd8i", "").commit();
    }
}
