/*
 * Loads the page from the url extra, which start() supplies, into a WebView. The only click
 * listener registered is on the back view, and any click finishes the activity.
 */
package com.valmetec.footprint.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.BaseActivity;

/**
 * 该类用于展示网页
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

  WebView webview;

  public static void start(Context context, String url) {
    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    webview = findViewById(R.id.webview);
    String url = getIntent().getStringExtra("url");
    webview.loadUrl(url);
    findViewById(R.id.c_back).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The clicked view is not checked, so any view later given this listener will also close the
    // page.
    finish();
  }
}
