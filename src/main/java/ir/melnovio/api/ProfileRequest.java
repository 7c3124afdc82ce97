/*
 * Loads a user's profile by phone number and fills a UserProfile from the JSON reply, or reports
 * that no profile exists when the server answers "false".
 */
package ir.melnovio.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ir.melnovio.model.UserProfile;

public class ProfileRequest extends ApiClient {

    public interface ProfileCallback {
        void onProfile(UserProfile userProfile);
        void onNoProfile();
    }

    public ProfileRequest(Context context) {
        super(context);
    }

    public ApiClient loadProfile(String phoneNumber, final ProfileCallback callback, ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/user/getprofile?phonenumber="+phoneNumber, null, new SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) throws JSONException {

                // Only the exact body "false" means no profile; anything else is parsed as a JSON
                // object.
                if("false".equals(res)) {
                    callback.onNoProfile();
                    return;
                }
                JSONObject jsonObject = new JSONObject(res);

                UserProfile me = new UserProfile();
                // Each of these keys is required: a missing one, or a non-integer UserType, makes
                // getString or getInt throw JSONException, and onProfile is then never called.
                me.setUserId(jsonObject.getString("id"));
                me.setFirstName(jsonObject.getString("name"));
                me.setLastName(jsonObject.getString("lastname"));
                me.setBirthday(jsonObject.getString("BirthDay"));
                me.setEmail(jsonObject.getString("email"));
                me.setUserType(jsonObject.getInt("UserType"));
                me.setPhoneNumber(jsonObject.getString("phonenumber"));


                // The invite code may come under three spellings; the first one present, in this
                // order, wins, and if none is present the code is left unset.
                if(jsonObject.has("mInviteCode")){
                    me.setInvitationCode(jsonObject.getString("mInviteCode"));
                }else if(jsonObject.has("InviteCode")){
                    me.setInvitationCode(jsonObject.getString("InviteCode"));
                }else if(jsonObject.has("inviteCode")){
                    me.setInvitationCode(jsonObject.getString("inviteCode"));
                }

                callback.onProfile(me);

            }
        }, errorCallback);

        return this;

    }

}
