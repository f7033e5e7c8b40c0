package com.caldabex.gov.bd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The pages open in the WebView; tel: and mailto: links go to the phone's apps.
				if(url.startsWith("file:")) return false;
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				return true;
			}
		});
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
