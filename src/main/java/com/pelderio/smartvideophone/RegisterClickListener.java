/*
 * Click handler for the registration screen. It builds a register URL and does nothing if that URL
 * is empty. Otherwise it requires a verification code, and then either opens the video screen
 * directly for a debug-only test code, or checks the phone number and sends a verification message
 * to the registration server on a new thread.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.MessageRequestThread;

/**
 * 注册按钮监听
 * 
 */
final class RegisterClickListener implements View.OnClickListener {
	final UI_User_Reg activity;
	RegisterClickListener(UI_User_Reg uiUserReg) {
		this.activity = uiUserReg;
	}

	public final void onClick(View v) {
		activity.registerUrl = activity.buildRegisterUrl();
		if (!"".equals(activity.registerUrl)) {
			activity.regCode = activity.regNumEdit.getText().toString();
			if (activity.regCode.trim().equals("")) {
				activity.showToast("请填写验证码");
			} else {
				// The shortcut applies only when the code is exactly "Test" and the app is built
				// debuggable; it stores str_shebei as test and starts UI_Video without contacting
				// any server.
				if(activity.regCode.equals("Test") && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
					activity.putStringPref("str_shebei", "test");
					Intent intent = new Intent();
					intent.setClass(activity, UI_Video.class);
					activity.startActivity(intent);
				}else{
					activity.phoneNumber = activity.phoneEdit.getText().toString();
					if(activity.phoneNumber.length()!=11) {
						activity.showToast("手机号不合标准！");
					}else{
				String deviceId = DeviceUtils.getInstance().getDeviceId(
						activity.getApplicationContext());
				String mVersion = DeviceUtils.getInstance().getAppVersion(
						activity.getApplicationContext());
				// Fields, each in brackets and in this order: fixed prefix, phone number, device
				// id, app version, phone number again, then the code.
				String verifyCommand = "[admin][123]" + "["+activity.phoneNumber+"]" + "[" + deviceId
 + "][" +mVersion+"]"
						+ "[" +activity.phoneNumber+"]"
					+ "[" + activity.regCode + "]";
				// Preference values take precedence over the AppUtils default addresses for both
				// server pairs.
				String targetIP = activity.getStringPref("REGIP", AppUtils.getInstance().getRegServerIp());
				int targetPort = activity.getIntPref("REGPORT", AppUtils.getInstance().getRegServerPort());
				
				 String ltIp = activity.getStringPref("REG_LTIP", AppUtils.getInstance().getRegLtServerIp());
				 int ltPort = activity.getIntPref("REG_LTPORT", AppUtils.getInstance().getRegLtServerPort());
				
				MessageRequestThread connThread = new  MessageRequestThread(activity.handler, 
						targetIP, targetPort,ltIp,ltPort,
						verifyCommand);
				new Thread(connThread).start();
				}
			}
			}
		}
	}
}
