/*
 * Dialog handler that logs out of the video screen. It stops audio, media playback, recording and
 * the video stream, then sends an offline message and a second command carrying the telephony
 * device id. It also clears the shared running flags and finishes the activity.
 */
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
		AudioController.getInstance().stop();
 
		// The player is released and set to null, so later null checks on mediaPlayer see it as
		// gone.
		if (activity.mediaPlayer != null) {
			activity.mediaPlayer.stop();

			activity.mediaPlayer.release();

			activity.mediaPlayer = null;
		}
 
		StoreFileThread.recording = false;
		activity.videoStream.stopRunning();
		// The device code and phone number are read from preferences to build the offline text:
		// device code, then #phoneoffline#, then the phone number.
		activity.deviceCode = AppUtils.getInstance().getPrefString(activity.getApplicationContext(),
				"str_shebei", "");
		String phoneNumber = AppUtils.getInstance().getPrefString(activity.getApplicationContext(),
				"PHONE_NUM", "");
		// 发离线消息
		activity.sendCommand(false, (byte) 26, activity.deviceCode
				+ "#phoneoffline#"
				 + phoneNumber,
				"");
		// 停止接收线程
		MessageRecvThread.running = false;
		GlobalState.webVideoRunning = false;
		activity.active = false;
		String deviceId = ((TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		activity.sendCommand(false, (byte) 9, deviceId, "");
		activity.finish();
	}

}
