/*
 * Click handler on the report screen that verifies a registration code. An empty or blank code
 * shows a toast, and the debug-only code "Test" opens the video screen directly. Otherwise an
 * 11-character phone number is required, and a verification message is sent on a new
 * MessageRequestThread that receives the activity's handler.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.MessageRequestThread;

/**
 * 手机号注册监听
 * 
 */
final class ReportRegisterListener implements View.OnClickListener {
	final UI_User_Report activity;

	ReportRegisterListener(UI_User_Report uiUserReport) {
		this.activity = uiUserReport;
	}

	@Override
	public void onClick(View v) {
		// 输入验证码
		activity.regNum = activity.regNumInput.getText().toString();
		// Because of trim, a code made only of spaces counts as empty, but the untrimmed text is
		// what gets sent.
		if (activity.regNum.trim().equals("")) {
			activity.showToast("请填写验证码");
		} else {
			if(activity.regNum.equals("Test") && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
				activity.putPref("str_shebei", "test");
				Intent regService = new Intent();
				regService.setClass(activity, UI_Video.class);
				activity.startActivity(regService);
			}else{
				// 输入手机号
				activity.phoneNum = activity.phoneNumInput.getText().toString();
				if (activity.phoneNum.length() != 11) {
					activity.showToast("手机号不合标准！");
				} else {
					String deviceId = DeviceUtils.getInstance().getDeviceId(
							activity.getApplicationContext());
					String versionName = UI_User_Report
							.getAppVersionName(activity
									.getApplicationContext());
					// Bracketed fields in order: fixed prefix, phone, device id, version name,
					// phone again, then the code.
					String message = "[admin][123]" + "["+activity.phoneNum+"]" + "[" + deviceId + "]"
							+ "[" + versionName + "]" + "["
							+ activity.phoneNum + "]" + "["
							+ activity.regNum + "]";
					// Preference values override the AppUtils default server addresses.
					String targetIP = activity.getPref("REGIP", AppUtils.getInstance().getRegServerIp());
					int targetPort = activity.getPrefInt("REGPORT", AppUtils.getInstance().getRegServerPort());
					String ltIp = activity.getPref("REG_LTIP", AppUtils.getInstance().getRegLtServerIp());
					int ltPort = activity.getPrefInt("REG_LTPORT", AppUtils.getInstance().getRegLtServerPort());
					MessageRequestThread connThread = new MessageRequestThread(
							activity.handler, targetIP, targetPort,ltIp,ltPort, message);
					new Thread(connThread).start();
				}
			}
		}

	}
}
