/*
 * Generic in-app page viewer. The caller passes the title and the address as intent extras, the
 * toolbar shows the title with an up arrow, and the page loads only after the WebView settings and
 * client are in place.
 */
package com.prilano.BigBoss.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;

/**
 * Shows the page of Extra.EXTRA_URL under a toolbar titled Extra.EXTRA_TITLE. JavaScript is on
 * for the PDF viewer pages.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setTitle(getIntent().getStringExtra(Extra.EXTRA_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The page loads last, after JavaScript and the client are set, so the first page already
        // uses both.
        webView.loadUrl(getIntent().getStringExtra(Extra.EXTRA_URL));
    }
}
