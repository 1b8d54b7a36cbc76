/*
 * Lists the stored push messages of one com, named by the MSG_COM_NAME extra, in an
 * HK_PushMessageView. On create and on each pull-to-refresh it reloads that com's messages from
 * PushMessageDao, sets each status to "1", writes each one back, and shows the list scrolled to
 * its last row. The activity is the view's PushMessageCallback: onRefresh reloads and then calls
 * finishRefresh so the header closes, and onLoadMore only logs.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HK_PushMessageListUI extends Activity implements View.OnClickListener,
		View.OnTouchListener, PushMessageCallback {
	private HK_PushMessageView listView;
	private String comName;
	private PushMessageDao messageDao;
	/**
	 * Raw list of PushMessage, replaced wholesale on each load; the adapter receives the new list
	 * through setMessages.
	 */
	private List messages = new ArrayList();
	private MessageAdapter messageAdapter;

	@Override
	public final void onRefresh() {
		messages = messageDao.listByCom(comName);
		// Every loaded message is marked with status "1" and saved, one update per message.
		for (int i = 0; i < messages.size(); i++) {
			((PushMessage) messages.get(i)).setStatus("1");
			messageDao.update((PushMessage) messages.get(i));
		}
		messageAdapter.setMessages(messages);
		listView.setSelection(messages.size() - 1);
		// finishRefresh clears the refreshing flag that the view set on release and animates the
		// header closed; without it the header would stay open at its threshold with the progress
		// bar showing.
		listView.finishRefresh();

		AppUtils.getInstance().logDebug("HK_PushMessageListUI", "onRefresh");
	}

	@Override
	public final void onLoadMore() {
		AppUtils.getInstance().logDebug("HK_PushMessageListUI", "onLoadMore");
	}

	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	public void onClick(View view) {
		AppUtils.getInstance().logDebug("HK_PushMessageListUI", "onClick");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences sp = getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
		boolean logFlag = sp.getBoolean("logflag", true);
		AppUtils.getInstance().setDebugEnabled(logFlag);

		setContentView(R.layout.hk_pushmessage_listui);

		comName = getIntent().getStringExtra("MSG_COM_NAME");

		AppUtils.getInstance().logDebug("HK_PushMessageListUI", "ComName:" + comName);

		listView = (HK_PushMessageView) findViewById(R.id.msg_listView);
		listView.setLoadListener(this);
		messageDao = new PushMessageDao(getApplicationContext());
		// Same load-and-mark pass as in onRefresh, run once before the adapter exists.
		messages = messageDao.listByCom(comName);
		for (int i = 0; i < messages.size(); i++) {
			((PushMessage) messages.get(i)).setStatus("1");
			messageDao.update((PushMessage) messages.get(i));
		}
		messageAdapter = new MessageAdapter(this, messages);
		listView.setAdapter(messageAdapter);
		// Must come after setAdapter, which is where the view adds the footer it hides here.
		listView.updateFooter();
		listView.setSelection(messages.size() - 1);
		
		TextView txt = (TextView) findViewById(R.id.txt);
		txt.setText("信息发布");
		
		Button leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new ListUiCloseListener(this));

		// Dismisses the notification posted under the app_name id once the list is shown.
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
		notificationManager.cancel(R.string.app_name);  
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	public boolean onTouch(View v, MotionEvent event) {
		AppUtils.getInstance().logDebug("HK_PushMessageListUI", "onTouch");
		return false;
	}
}
