/*
 * Fetches a user's credit total and hands it to the callback as a whole number.
 */
package ir.melnovio.api;

import android.content.Context;

public class CreditSumRequest extends ApiClient {

    public interface CreditCallback {
        void onCreditSum(int credit);
    }

    public CreditSumRequest(Context context) {
        super(context);
    }

    public ApiClient loadCreditSum(String phoneNumber, final CreditCallback callback, ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/user/UserCreditSum?phonenumber=" + phoneNumber, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {

                int c = 0;
                try {
                    // Dots are removed and the result divided by 100, so "1234.00" becomes 123400
                    // and then 1234; integer division drops any remainder.
                    c = Integer.parseInt(res.replace(".", ""))/100;
                } catch(NumberFormatException ex) {
                    // On a non-numeric reply c stays 0 and the callback still receives 0.
                    ex.printStackTrace();
                }
                callback.onCreditSum(c);

            }
        }, errorCallback);

        return this;

    }
}
