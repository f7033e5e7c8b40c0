package com.caldabex.gov.bd;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The start: one WebView that shows the pages under assets/www, whose JavaScript calls the
 * JsHandler bridge.
 */
public class MainActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView=new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsHandler(this,webView),"JsHandler");
		setContentView(webView);
		webView.loadUrl("file:///android_asset/www/index.html");
	}

	@Override
	public void onBackPressed() {
		// The back key steps back through the pages, and leaves the app from the first one.
		if(webView.canGoBack()) webView.goBack();
		else super.onBackPressed();
	}
}
