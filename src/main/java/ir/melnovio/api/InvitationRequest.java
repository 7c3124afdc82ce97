package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Submits a user's information along with an invitation code to connect them to their inviter
 */
public class InvitationRequest extends ApiClient {

    private InvitationBody body;
    private InvitationCallback callback;

    /**
     * Callback to handle the API's response
     */
    public interface InvitationCallback {
        void onSuccess();
        void onError(String message);
    }

    /**
     * The data to be submitted to the API along with the invitation code to connect the current user to the person that invited them
     */
    public static class InvitationBody {
        @SerializedName("FirstName")
        private String firstName;
        @SerializedName("LastName")
        private String lastName;
        /**
         * This key starts with a lowercase letter, unlike the other keys, and must match the API
         * exactly.
         */
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @SerializedName("InvitationCode")
        private String invitationCode;

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setInvitationCode(String invitationCode) {
            this.invitationCode = invitationCode;
        }

    }

    /**
     * API's response: State indicates success or error and Message could contain additional info
     */
    public static class InvitationResponse {
        @SerializedName("State")
        private boolean state;
        @SerializedName("Message")
        private String message;

        public boolean getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }

    public InvitationRequest(Context context) {
        super(context);
    }

    /**
     * Builds the body here because getRequestBody serializes the field when the request is sent.
     */
    public InvitationRequest submitInvitation(String phoneNumber, String firstName, String lastName, String invitationCode, final InvitationCallback callback, ErrorCallback errorCallback) {
        body = new InvitationBody();
        body.setPhoneNumber(phoneNumber);
        body.setFirstName(firstName);
        body.setLastName(lastName);
        body.setInvitationCode(invitationCode);
        this.callback = callback;

        super.request("POST", getBaseUrl() + "/Register/SetInvitationCode", null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                Gson gson = new Gson();
                // If the response is not a JSON object, Gson throws here and no callback is
                // invoked.
                InvitationResponse invitationResponse = gson.fromJson(response, InvitationResponse.class);

                // State false sends the server's Message to onError. That Message may be null.
                if (invitationResponse.getState()) {
                    InvitationRequest.this.callback.onSuccess();
                } else {
                    InvitationRequest.this.callback.onError(invitationResponse.getMessage());
                }
            }
        }, errorCallback);
        return this;
    }

    @Override
    public String getRequestBody() {
        Gson gson = new Gson();
        return gson.toJson(body);
    }
}
