/*
 * Shows each distinct "com" value found among the stored push messages as one row of a list.
 * onCreate and onResume both call initComList and then initTitleBar, so the layout is re-inflated
 * and the list rebuilt from PushMessageDao whenever the screen comes back, which picks up messages
 * stored in the meantime. initTitleBar has to run after initComList, because setContentView there
 * replaces the views it looks up. Row clicks go to ComItemClickListener, and the title bar's left
 * button to ComUiFinishListener.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;
import com.pelderio.smartvideophone.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HK_PushMessageComUI extends Activity {
	private PushMessageDao messageDao;
	private ListView listView;
	/**
	 * Raw list holding each com value once, in first-seen order; it is cleared and refilled on
	 * every initComList call.
	 */
	List comNames =  new ArrayList();

	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏

		// Cancels the notification posted under the app_name resource id, so opening this screen
		// dismisses it.
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
		notificationManager.cancel(R.string.app_name); 
		
		initComList();
		
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		initComList();
		initTitleBar();
		super.onResume();
	}
	
	private void initComList() {
		SharedPreferences sp = getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
		// Debug logging is switched by the "logflag" entry in the "VideoPara" preferences and
		// stays on when the entry is absent.
		boolean logFlag = sp.getBoolean("logflag", true);
		AppUtils.getInstance().setDebugEnabled(logFlag);

		setContentView(R.layout.hk_pushmessage_comui);
		messageDao = new PushMessageDao(getApplicationContext());
		List<PushMessage> msgList = messageDao.listAll();
		comNames.clear();
		String com;
		for (int i = 0; i < msgList.size(); i ++ ) {
			com = msgList.get(i).getCom();
			AppUtils.getInstance().logDebug("com", com);
			// The contains check drops repeats: messages with coms A, B, A give the rows [A, B].
			if (!comNames.contains(com)) {
				comNames.add(com);
				AppUtils.getInstance().logDebug("com", "add com:"+com);
			}
		}
		listView = (ListView) findViewById(R.id.comListView);
		PushMessageAdapter adapter = new PushMessageAdapter(comNames, this);
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new ComItemClickListener(this));
	}
	
	private void initTitleBar()
	{
		TextView txt = (TextView) findViewById(R.id.txt);
		txt.setText("信息发布");
		
		Button leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new ComUiFinishListener(this));
		
	}

}
