/*
 * Saves a user's profile by sending its fields as a GET query and reports the plain-text reply.
 */
package ir.melnovio.api;

import android.content.Context;
import android.net.Uri;

import ir.melnovio.model.UserProfile;

public class SendProfileRequest extends ApiClient {

    public interface SendProfileCallback {
        void onSuccess();
    }

    public SendProfileRequest(Context context) {
        super(context);
    }

    public ApiClient sendProfile(UserProfile model, final SendProfileCallback callback, final ErrorCallback errorCallback) {

        // Name, last name, birthday and email are percent-encoded with Uri.encode; the phone
        // number and user type are inserted as they are.
        super.request("GET", getBaseUrl() + "/user/sendprofile?phonenumber=" + model.getPhoneNumber()+"&&name=" + Uri.encode(model.getFirstName())+"&&lastname=" + Uri.encode(model.getLastName())+"&&birthday=" + Uri.encode(model.getBirthday())+"&&usertype=" + model.getUserType() +"&&email=" + Uri.encode(model.getEmail()), null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {

                try {
                    // Any reply other than the exact "true" goes to errorCallback with a fixed
                    // local message, the same path that carries request errors, since
                    // SendProfileCallback has no failure case of its own.
                    if(res.equals("true")) {
                        callback.onSuccess();
                    } else {
                        errorCallback.onError(new Exception("عملیات ناموفق"));
                    }
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                    errorCallback.onError(ex);
                }

            }
        }, errorCallback);

        return this;

    }
}
