/*
 * Describes an app update offered by the server and remembers which latest version the user asked
 * not to see again. fromJson builds an instance from the server's JSON; isDoNotShowVersion and
 * saveDoNotShowVersion compare and store lastVersionCode under one key in default shared
 * preferences, so a later release is offered again.
 */
package ir.melnovio.model;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateModel implements Serializable {

    private String apkLink;
    private long minVersionCode;
    private long lastVersionCode;
    private String minVersionName;
    private String lastVersionName;
    private String whatIsNew;
    private boolean showUpdateFromGooglePlay;

    public static UpdateModel fromJson(String jsonFromServer) {
        UpdateModel model = null;

        // Every key is required: invalid JSON, an absent key or a value of the wrong type throws
        // JSONException, which is printed and makes the result null, so callers must check it. The
        // int version codes are widened into the long fields.
        try {
            JSONObject object = new JSONObject(jsonFromServer);

            model = new UpdateModel();
            model.setApkLink(object.getString("apk_link"));
            model.setMinVersionCode(object.getInt("min_version_code"));
            model.setMinVersionName(object.getString("min_version_name"));
            model.setLastVersionCode(object.getInt("last_version_code"));
            model.setLastVersionName(object.getString("last_version_name"));
            model.setWhatIsNew(object.getString("whatIsNew"));
            model.setShowUpdateFromGooglePlay(object.getBoolean("showUpdateFromGooglePlay"));

        } catch (JSONException e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }

    public String getApkLink() {
        return apkLink;
    }

    public void setApkLink(String apkLink) {
        this.apkLink = apkLink;
    }

    public long getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(long minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public long getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(long lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public String getMinVersionName() {
        return minVersionName;
    }

    public void setMinVersionName(String minVersionName) {
        this.minVersionName = minVersionName;
    }

    public String getLastVersionName() {
        return lastVersionName;
    }

    public void setLastVersionName(String lastVersionName) {
        this.lastVersionName = lastVersionName;
    }

    public void setWhatIsNew(String whatIsNew) {
        this.whatIsNew = whatIsNew;
    }

    public String getWhatIsNew() {
        return whatIsNew;
    }

    public boolean isShowUpdateFromGooglePlay() {
        return showUpdateFromGooglePlay;
    }

    public void setShowUpdateFromGooglePlay(boolean showUpdateFromGooglePlay) {
        this.showUpdateFromGooglePlay = showUpdateFromGooglePlay;
    }

    public boolean isDoNotShowVersion(Context context) {
        // With nothing saved, the default -1 is compared; e.g. after saving 42 this is true while
        // the server still reports 42, and false once it reports 43.
        long doNotShowVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getLong("UpdateModel:doNotShow", -1);
        return doNotShowVersionCode == getLastVersionCode();
    }

    public void saveDoNotShowVersion(Context context) {
        // commit writes synchronously before returning, so an immediate isDoNotShowVersion sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("UpdateModel:doNotShow", getLastVersionCode()).commit();
    }
}
