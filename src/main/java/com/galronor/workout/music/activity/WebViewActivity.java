/*
 * Shows a web page with JavaScript enabled and hides a cover view once a page finishes. Every
 * clicked link goes to an outside app instead of the WebView, and any product id found in the link
 * is logged.
 */
package com.galronor.workout.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galronor.workout.music.R;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.Logger;

public class WebViewActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_webview);

    WebView webview = findViewById(R.id.webview);
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView webView, String url) {
        findViewById(R.id.cover).setVisibility(View.GONE);
        super.onPageFinished(webView, url);
      }

      @Override
      @SuppressWarnings({"deprecation"})
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Product id: up to 10 characters following "/gp/product/"; other links log none.
        String gpIndex = "/gp/product/";
        if (null != url && url.contains(gpIndex)) {
          int start = url.indexOf(gpIndex) + gpIndex.length();
          // Example: a path ending "/gp/product/ABCDEFGHIJKL" yields "ABCDEFGHIJ";
          // "/gp/product/XY" yields "XY", since Math.min stops at the end of the url.
          String productId = url.substring(start, Math.min(start + 10, url.length()));
          Logger.logInfo(productId);
          Analytics.logProduct(productId);
        }
        // NEW_TASK lets the view intent start its own task; returning true keeps the WebView from
        // loading the url itself.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
      }
    });
    webview.loadUrl("http://apps.example/");

    // The back view just closes this screen.
    View actionBar = findViewById(R.id.back);
    actionBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
