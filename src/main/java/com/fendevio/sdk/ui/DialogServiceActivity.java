/*
 * Builds its whole screen from one WebView made in code and loads the "server_url" extra once,
 * when the screen is created.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the customer-service page given in the "server_url" extra. */
public class DialogServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("server_url"));
    }
}
