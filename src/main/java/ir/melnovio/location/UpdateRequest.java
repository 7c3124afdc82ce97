/*
 * Supplies UpdateChecker with the address to check for updates, passed through
 * ApiClient.onThisMachine before use.
 */
package ir.melnovio.location;

import android.content.Context;

import ir.melnovio.api.ApiClient;

public class UpdateRequest extends UpdateChecker {

    public UpdateRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUpdateUrl() {
        return ApiClient.onThisMachine("http://updates.example/app/test/update.php");
    }
}
