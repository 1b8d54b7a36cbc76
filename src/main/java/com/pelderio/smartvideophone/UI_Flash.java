/*
 * Splash screen that routes each start of the app. While the isFirstLogin preference is unset or
 * true, it opens UI_Guide at once and finishes. Otherwise it waits 2000 ms and then runs
 * FlashHomeTask. It also sets debug logging from the logflag preference, which defaults to on.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * 启动页：首次运行进入登录导航页面，以后延时后进入主页
 */
public class UI_Flash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.getInstance();
		AppUtils.setDebugEnabled(AppUtils.getPrefBoolean(this, "logflag", true));

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ui_flash);

		// UI_Guide 离开时把 isFirstLogin 置为 false
		if (AppUtils.getPrefBoolean(this, "isFirstLogin", true)) {
			startActivity(new Intent(this, UI_Guide.class));
			finish();
		} else {
			new Handler().postDelayed(new FlashHomeTask(this), 2000);
		}
	}
}
