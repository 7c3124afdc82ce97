/*
 * Base for the app's dialogs: it fetches the shared AppSession at construction, and its
 * setContentView override applies fonts to the whole content view and wires a close button when
 * the layout has one. The ApiClient.ErrorCallback methods are empty, so a subclass ignores API
 * errors unless it overrides them.
 */
package ir.melnovio.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ir.melnovio.api.ApiClient;
import ir.melnovio.location.AppUtils;
import ir.melnovio.model.AppSession;
import ir.speedapp.user.R;

public class BaseDialog extends Dialog implements ApiClient.ErrorCallback {
    protected final AppSession session;

    public BaseDialog(Context context) {
        super(context);
        session = AppSession.getInstance(context);
    }

    /**
     * Layouts without a closeButton view are skipped without error.
     */
    protected void setupCloseButton(final Dialog dialog) {
        final View anchor = dialog.findViewById(R.id.closeButton);
        if (anchor != null) anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set; it runs here, before
        // subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onHttpError(String body, int statusCode, String url) {

    }

    @Override
    public void showNetworkError(View.OnClickListener retryHandler) {

    }

    @Override
    public void onAuthInvalid() {

    }

    @Override
    public void onRequestFinished(ApiClient client) {

    }

    @Override
    public void showRetry(View.OnClickListener retryHandler) {

    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        AppUtils.applyFonts(findViewById(android.R.id.content));
        setupCloseButton(this);
    }
}
