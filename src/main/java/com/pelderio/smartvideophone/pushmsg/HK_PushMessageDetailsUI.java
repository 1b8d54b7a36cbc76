/*
 * Shows one stored push message by loading its URL in a WebView. The message id comes from the
 * "id" intent extra. When that extra is absent the activity shows a toast and finishes before any
 * layout is set. Otherwise the message is read through PushMessageDao, and its URL is loaded with
 * zoom and JavaScript enabled and with DetailsWebViewClient handling page loads.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.AppUtils;

public class HK_PushMessageDetailsUI extends Activity {
	WebView webView;
	private String tag = getClass().getSimpleName();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppUtils.getInstance().logDebug(tag, "oncreate");
		
		Intent intent = getIntent();
		int id = intent.getIntExtra("id", -1);
		// -1 is the default passed to getIntExtra, so it stands for "no id was passed".
		if (id == -1) {
			Toast.makeText(getApplicationContext(), "参数获取失败", Toast.LENGTH_LONG).show();
			finish();
		} else {
			setContentView(R.layout.hk_pushmessage_listdetailsui);
			webView = (WebView) findViewById(R.id.msg_webView);
			
			TextView txt = (TextView) findViewById(R.id.txt);
			txt.setText("公共信息平台");
			
			Button leftBtn = (Button) findViewById(R.id.leftBtn);
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setOnClickListener(new DetailsFinishListener(this));

			// Zoom, JavaScript and network images must be configured before loadUrl below so that
			// the first page load uses them.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBlockNetworkImage(false);
			webView.setWebViewClient(new DetailsWebViewClient(this));
			
			PushMessageDao messageDao = new PushMessageDao(getApplicationContext());
			PushMessage msg = messageDao.getById(id);
			AppUtils.getInstance().logDebug(tag, msg.getUrl());
			webView.loadUrl(msg.getUrl());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
