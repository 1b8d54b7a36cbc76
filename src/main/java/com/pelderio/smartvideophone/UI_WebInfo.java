/*
 * Shows any web page in a WebView under a title the caller chooses, taken from the WEB_URL and
 * WEB_TITLE extras. A WebViewClient and a WebChromeClient, both built with this activity, are
 * installed before the address is logged and loaded. The loading dialog is the package-visible
 * progressDialog field those clients can reach.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 网页信息界面：extra WEB_URL 为打开的网址，WEB_TITLE 为标题
 */
public class UI_WebInfo extends Activity {

	// 页面加载提示框，由 WebInfoViewClient 创建和关闭
	ProgressDialog progressDialog = null;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_web_info);

		Intent intent = getIntent();
		String url = intent.getStringExtra("WEB_URL");
		String title = intent.getStringExtra("WEB_TITLE");

		TextView textView = (TextView) findViewById(R.id.txt);
		// A missing WEB_TITLE extra gives null, which TextView.setText shows as an empty title.
		textView.setText(title);

		Button button = (Button) findViewById(R.id.leftBtn);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new WebInfoCloseListener(this));

		webView = (WebView) findViewById(R.id.webView);
		// Set before loadUrl so scripts run on the first page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebInfoViewClient(this));
		webView.setWebChromeClient(new WebInfoChromeClient(this));

		AppUtils.getInstance();
		AppUtils.logDebug("WebInfo", "url:" + url);
		webView.loadUrl(url);
	}

	public final void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
