/*
 * Click handler that checks the typed phone number, saves it as PHONE_NUM, and starts a background
 * ServerConnectThread. The thread gets the activity's handler and a bracketed message made of a
 * fixed prefix, the number, the device id and the app version, plus a main and a second server
 * address.
 */
package com.pelderio.smartvideophone;

import android.view.View;

import com.pelderio.smartvideophone.network.ServerConnectThread;
import com.pelderio.smartvideophone.network.DeviceUtils;

/**
 * 手机号提交按钮监听
 * 
 */
final class PhoneRegisterClickListener implements View.OnClickListener {
	final UI_User_Report activity;

	PhoneRegisterClickListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	public final void onClick(View v) {
		// 输入手机号
		activity.phoneNum = activity.phoneNumInput.getText().toString();
		// Only the length is checked, so any text of exactly 11 characters passes, digits or not.
		if (activity.phoneNum.length() != 11) {
			activity.showToast("手机号不合标准！");
		} else {
			String deviceId = DeviceUtils.getInstance().getDeviceId(
					activity.getApplicationContext());
			AppUtils.getInstance().setPrefString(activity.getApplicationContext(), "PHONE_NUM", activity.phoneNum);
			String versionName = UI_User_Report.getAppVersionName(activity
					.getApplicationContext());
			String message = "[admin][123]" + "[" + activity.phoneNum + "]"
					+ "[" + deviceId + "]" + "[" + versionName + "]" ;
			// Each server address and port comes from preferences when set, and from the AppUtils
			// defaults otherwise.
			String targetIP = activity.getPref("REGIP", AppUtils.getInstance().getRegServerIp());
			int targetPort = activity.getPrefInt("REGPORT", AppUtils.getInstance().getRegServerPort());
			String ltIp = activity.getPref("REG_LTIP", AppUtils.getInstance().getRegLtServerIp());
			int ltPort = activity.getPrefInt("REG_LTPORT", AppUtils.getInstance().getRegLtServerPort());
			ServerConnectThread connThread = new ServerConnectThread(
				activity.handler, targetIP, targetPort,ltIp,ltPort,
					message);
			
			new Thread(connThread).start();

		}
	}
}
