/*
 * Click handler that closes the settings screen by finishing its activity.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 设置界面关闭监听
 * 
 */
final class SettingsCloseListener implements View.OnClickListener {
	final UI_User_Set activity;
	
	SettingsCloseListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
