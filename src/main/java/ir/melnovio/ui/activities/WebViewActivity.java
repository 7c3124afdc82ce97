package ir.melnovio.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens the address it is given (extra "awdoi837jdf98j") in a WebView.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("awdoi837jdf98j"));
    }
}
