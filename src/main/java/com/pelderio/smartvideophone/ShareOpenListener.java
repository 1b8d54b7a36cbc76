/*
 * Click handler that starts the UI_Share activity from the settings screen, using an explicit
 * intent with no extras.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

/**
 * 按钮点击监听--打开分享界面
 * 
 */
public final class ShareOpenListener implements View.OnClickListener {
	final UI_User_Set activity;
	public ShareOpenListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, UI_Share.class);
		activity.startActivity(intent);
	}
}
