/*
 * Shows one business page in a full-screen WebView, at the business base path plus the bCode extra
 * as a query parameter. JavaScript is enabled, and the plain WebViewClient keeps link navigation
 * inside this view.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;

/**
 * 业务页面：打开bCode对应的业务网页
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(Globals.XFB_WAP_URL + InterFaceCode.BUSS_URL + "?bCode=" + getIntent().getStringExtra("bCode"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never steps through the page history; it always returns to MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
