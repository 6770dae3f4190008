package com.velnono.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra; links open in the same view.
 */
public class WebViewActivity extends GFIActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = WebViewActivity.class.getSimpleName();

        WebView webView = new WebView(this);
        // With a WebViewClient set, links load inside this view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The page is loaded only after the view is attached as content.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
