/*
 * Shows one full-screen WebView that loads the url extra with a single extra request header, whose
 * name and value come from the headKey and headVal extras.
 */
package com.solrano.game.around;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城页面 打开url时带上headKey: headVal请求头
 * */
public class WebStore extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WebView webView = new WebView(this);
		setContentView(webView);
		Map<String, String> headers = new HashMap<String, String>();
		// HashMap accepts a null key, so a missing headKey still gives a one-entry map.
		headers.put(intent.getStringExtra("headKey"), intent.getStringExtra("headVal"));
		webView.loadUrl(intent.getStringExtra("url"), headers);
	}
}
