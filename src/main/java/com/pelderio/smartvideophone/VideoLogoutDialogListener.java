package com.pelderio.smartvideophone;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.pelderio.audio.control.AudioController;
import com.pelderio.smartvideophone.network.GlobalState;
import com.pelderio.smartvideophone.network.MessageRecvThread;
import com.pelderio.smartvideophone.stream.StoreFileThread;

/**
 * 对话框退出登录按钮事件监听
 * 
 */
final class VideoLogoutDialogListener implements DialogInterface.OnClickListener {
	final UI_Video activity;
	VideoLogoutDialogListener(UI_Video uiVideo) {
		this.activity = uiVideo;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.stopVideoService();
		AudioController.getInstance().stop();
 
		if (activity.recorder != null) {
			activity.recorder.stop();

			activity.recorder.release();

			activity.resetRecorder();
		}
 
		StoreFileThread.recording = false;
		activity.videoSender.stop();
		activity.onDestoryOps();
		activity.deviceName = AppUtils.getInstance().getPrefString(activity.getApplicationContext(),
				"str_shebei", "");
		String mPhoneNumber = AppUtils.getInstance().getPrefString(activity.getApplicationContext(),
				"PHONE_NUM", "");
		// 发离线消息
		activity.sendMessage(false, (byte) 26, activity.deviceName
				+ "#phoneoffline#"
				 + mPhoneNumber,
				"");
		// 停止接收线程
		MessageRecvThread.running = false;
		GlobalState.flag = false;
		activity.online = false;
		activity.stopAllIP();
		activity.shutdownConnections();
		String newphoneid = ((TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		activity.sendMessage(false, (byte) 9, newphoneid, "");
		activity.finish();
	}

}
