/*
 * Shows a service evaluation page in a WebView, loading the address from the EVA_URL extra after
 * logging it. JavaScript is enabled, and the page's loading dialog lives in the package-visible
 * progressDialog field that EvaluationWebViewClient reaches through this activity.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 服务评价界面：extra EVA_URL 为评价页面网址
 */
public class UI_Evaluation extends Activity {

	// 页面加载提示框，由 EvaluationWebViewClient 创建和关闭
	ProgressDialog progressDialog = null;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_evaluation);

		String url = getIntent().getStringExtra("EVA_URL");

		TextView textView = (TextView) findViewById(R.id.txt);
		textView.setText("服务评价");

		Button button = (Button) findViewById(R.id.leftBtn);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new EvaluationCloseListener(this));

		webView = (WebView) findViewById(R.id.webView);
		// Enabled before loadUrl so the page's scripts run from the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new EvaluationWebViewClient(this));

		AppUtils.getInstance();
		AppUtils.logDebug("Evaluation", "url:" + url);
		webView.loadUrl(url);
	}

	/**
	 * Public, so holders of this activity can show a short toast on the application context.
	 */
	public final void showLoadError(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
