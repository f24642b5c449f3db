/*
 * Shows one full-screen WebView titled from the title extra; when the html extra is present it is
 * rendered, otherwise the url extra is loaded.
 */
package com.solrano.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 网页界面 有html时显示html 否则打开url
 * */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		String html = intent.getStringExtra("html");
		if (html != null) {
			// The html extra wins even when url is also given, and the null base URL makes
			// relative links resolve against about:blank.
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(intent.getStringExtra("url"));
		}
	}
}
