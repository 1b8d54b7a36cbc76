/*
 * Click handler that passes a press to the settings screen's confirmServiceCall method; it keeps
 * no state.
 */
package com.pelderio.smartvideophone;

import android.view.View;

/**
 * 设置界面次功能按钮点击监听
 * 
 */
public final class SettingsServiceCallListener implements View.OnClickListener {
	final UI_User_Set activity;
	
	public SettingsServiceCallListener(UI_User_Set uiUserSet) {
		this.activity = uiUserSet;
	}

	@Override
	public void onClick(View v) {
		activity.confirmServiceCall();
	}

}
