/*
 * Full-screen web page. start() puts a URL under the "web_url" extra. onCreate loads that URL in a
 * ProgressWebView, or finishes at once when the intent or URL is missing. Back walks the page
 * history before closing, and onDestroy releases the web view.
 */
package com.privevia.assemble.base;

import lib.assemble.core.Ids;
import lib.assemble.core.Layouts;
import lib.sdk.base.util.StatusBarUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privevia.assemble.webview.ProgressWebView;

public class H5WebviewActivity extends BaseActivity {
    private ProgressWebView webView;
    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, H5WebviewActivity.class);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_h5_webview);
        StatusBarUtils.setTransparent(this);
        // Looked up before the intent checks so that onDestroy can still destroy it when the
        // screen finishes early.
        webView= findViewById(Ids.web_view);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        url = intent.getStringExtra("web_url");
        // Null and empty strings both count as missing.
        if (TextUtils.isEmpty(url)){
            finish();
            return;
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
