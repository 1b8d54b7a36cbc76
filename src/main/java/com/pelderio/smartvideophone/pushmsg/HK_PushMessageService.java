/*
 * Background service that starts a PushSocketThread when created and shuts it down when destroyed;
 * it allows no binding. The thread receives the server host and port (stored values from
 * "VideoPara" replace the defaults), the device id, a PushMessageHandler, and the sequence of the
 * last stored message. The client sits in a static field, so onDestroy stops the one most recently
 * started.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.pelderio.smartvideophone.network.DeviceUtils;

public class HK_PushMessageService extends Service {
	/**
	 * Defaults used when no SERVICE_IP or SERVICE_PORT is stored; onCreate overwrites these public
	 * static fields with the stored values.
	 */
	public static String serverIp = "203.0.113.10";
	public static int serverPort = 10115;
	
	private static PushSocketThread pushClient = null;
	private String tag = this.getClass().getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(tag, "onCreate");
		PushMessageDao dao = new PushMessageDao(getApplicationContext());
		PushMessage msg = dao.getLast();
		// With no stored message (id -1), the thread starts from sequence 0; otherwise it starts
		// from the last stored sequence.
		int sequence = 0;
		if (msg.getId() != -1) {
			sequence = msg.getSequence();
		}
		Log.i("id", sequence+"");

		SharedPreferences sp = getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
		serverIp = sp.getString("SERVICE_IP", serverIp);
		serverPort = sp.getInt("SERVICE_PORT", serverPort);
		
		String deviceId = DeviceUtils.getInstance().getDeviceId(getApplicationContext());
		pushClient = new PushSocketThread(serverIp, serverPort, deviceId, new PushMessageHandler(getApplicationContext()), sequence);
		// The socket client runs on its own thread because a Service's lifecycle callbacks run on
		// the main thread.
		new Thread(pushClient).start();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy");
		if (pushClient != null) {
			pushClient.shutdown();
			pushClient = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(tag, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
}
