/*
 * Shows push notifications, checks which activity is on top, connects to a server, and builds and
 * parses a binary packet. Packets start with a 9-byte header: byte 0 is 2, byte 1 the command (1
 * when built here), bytes 2–5 the big-endian request type, byte 6 zero, bytes 7–8 the big-endian
 * body length, then the GB2312 body. getCommand, bytesToInt and bytesToShort read those offsets
 * back.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelderio.smartvideophone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class PushMessageUtil {
	private String tag = getClass().getSimpleName();
	private static PushMessageUtil instance = null;

	/**
	 * 获取对象实例
	 * 
	 * @return PushMessageUtil
	 */
	public final synchronized static PushMessageUtil getInstance() {
		// Synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new PushMessageUtil();
			Log.i("HK_PushMessageUtil", "getInstance");
		}
		return instance;
	}
	 /**
     * showNotification：在通知栏显示推送消息
     * @param context Content
     * @param title Notification title
     * @param text Notification text
     */
	public static void showNotification(Context context, String title,
			String text) {
		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 定义Notification的各种属性
		Notification notification = new Notification(R.drawable.ic_launcher,
				"公共信息平台", System.currentTimeMillis());

		// FLAG_AUTO_CANCEL 表明当通知被用户点击时，该通知将被清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置震动
		long[] vibrate = { 0, 200, 300, 300, 400, 500, 500, 500 };
		// The pattern alternates wait and vibrate durations in milliseconds, starting with a 0 ms
		// wait.
		notification.vibrate = vibrate;

		// 设置Notification展开后显示的View
		Intent intent = new Intent(context, HK_PushMessageComUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// R.string.app_name is both request code and notification id, so each call replaces the
		// previous notification and FLAG_UPDATE_CURRENT refreshes the existing PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, text, contentIntent);

		notificationManager.notify(R.string.app_name, notification);// 将通知通知出，id为R.string.app_name
	}

	/**
	 * 判断栈顶Activity是否为指定类
	 * @param context
	 * @param activityClassName
	 * @return
	 */
	protected static boolean isTopActivity(Context context, String activityClassName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is fetched; an empty list returns false.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos.size() > 0) {
			System.out.println("---------------包名-----------"
							   + runningTaskInfos.get(0).topActivity.getClassName());
			// The fully qualified class name must match.
			if(activityClassName.equals(runningTaskInfos.get(0). topActivity
					              .getClassName())){
				return true;
			}
		}
		return false;
	}
	/**
     * intToBytes：整型转换成字节数组
     * @param value
     * @return byte[]  
     */
	private static byte[] intToBytes(int value) {
		int src = value;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			// Each round writes the low byte into the last free slot, giving big-endian order:
			// 0x01020304 becomes {1, 2, 3, 4}.
			b[b.length - i - 1] = Integer.valueOf((src & 0x0ff)).byteValue();
			src >>= 8;
		}
		return b;
	}
	/**
     * shortToBytes:短整型转换成字节数组 
     *
     * @param value
     * @return byte[]  
     */
	private static byte[] shortToBytes(short value) {
		// Only the low 16 bits reach the two bytes, so sign extension doesn't matter: -1 gives
		// {0xFF, 0xFF}.
		int src = value;
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[b.length - i - 1] = Integer.valueOf((src & 0x0ff)).byteValue();
			src >>= 8;
		}
		return b;
	}
	/**
     * bytesToInt：从9字节包头的第2至5字节读取整型
     *
     * @param header byte
     * @return int，包头无效时返回-1
     */
	public static int bytesToInt(byte[] header) {
		// A header whose bytes 2–5 are all 0xFF also decodes to -1.
		int result = -1;
		byte[] valueBytes = new byte[4];
		if (header == null) {
			return result;
		} else if (header.length != 9) {
			return result;
		} else {
			System.arraycopy(header, 2, valueBytes, 0, 4);
			// Masking with 0xff stops sign extension; bytes {0, 0, 1, 0x2C} give 300.
			int a = (valueBytes[0] & 0xff);
			int b = (valueBytes[1] & 0xff);
			int c = (valueBytes[2] & 0xff);
			int d = (valueBytes[3] & 0xff);
			result = (a << 24) | (b << 16) | (c << 8) | d;
			return result;
		}
	}
	/**
     * bytesToShort:从9字节包头的第7、8字节读取短整型
     *
     * @param header
     * @return short，包头无效时返回0
     */
	public static short bytesToShort(byte[] header) {
		short result = 0;
		byte[] valueBytes = new byte[2];
		if (header == null) {
			return result;
		} else if (header.length != 9) {
			return result;
		} else {
			System.arraycopy(header, 7, valueBytes, 0, 2);
			result = (short) (valueBytes[0] & 0xff);
			// The compound shift casts back to short, so lengths above 32767 come out negative;
			// bytes 0x01, 0x2C give 300.
			result <<= 8;
			result |= (valueBytes[1] & 0xff);
		}
		return result;
	}
    /**
      * getCommand：读取9字节包头中的命令字节
      *
      * @return byte，包头无效时返回-1
      */
	public static byte getCommand(byte[] header) {
		byte result = -1;
		if (header == null) {
			return result;
		} else if (header.length != 9) {
			return result;
		} else {
			// Index 1 is where buildPacket writes the constant 1.
			result = header[1];
		}
		return result;
	}

	/**
	 * 使用socket连接远程主机
	 * 
	 * @param host
	 *            主机名或IP地址
	 * @param port
	 *            连接端口
	 * @return 成功返回已连接的Socket，失败返回null
	 */
	public final Socket connect(String host, int port) {
		// 使用socket连接，超时限时为18秒
		Socket socket = new Socket();
		// A port outside 0–65535 makes this throw IllegalArgumentException, outside the try below.
		InetSocketAddress address = new InetSocketAddress(host, port);

		try {
			// Waits up to 18 s to connect; later reads throw SocketTimeoutException after 6 s
			// without data.
			socket.connect(address, 18 * 1000);

			socket.setSoTimeout(6 * 1000);// 设置socket读取数据流的超时时间

		} catch (IOException e) {
			e.printStackTrace();
			Log.i(tag, "Connect servet : " + host + "--" + port + " failed");
		    // Callers get null on failure and must check before use.
		    socket=null;
		}
		return socket;
	}

	/**
	 * 创建待发送的数据包
	 * 
	 * @param reqType
	 *            请求类型
	 * @param reqString
	 *            请求的数据串
	 * @return 已创建好的数据包，编码为GB2312
	 */
	public final byte[] createPacket(int reqType, String reqString) {
		return buildPacket(reqType, reqString);
	}

	/**
	 * 建立数据包的私有函数
	 * 
	 * @param reqType
	 *            请求类型
	 * @param reqString
	 *            请求的数据串
	 * @return 建立的数据包，编码为GB2312
	 */
	private byte[] buildPacket(int reqType, String reqString) {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();

		packet.write(2);
		packet.write(1);
		try {
			packet.write(intToBytes(reqType));
			packet.write(0);
			// A null or empty body writes length 0 and no data, giving just the 9-byte header:
			// createPacket(5, null) is {2,1,0,0,0,5,0,0,0}.
			if (null == reqString || "".equals(reqString)) {
				packet.write(shortToBytes((short) 0));// len
			} else {
				// The length is the GB2312 byte count, not the character count.
				packet.write(shortToBytes((short) (reqString.getBytes("GB2312").length)));
				packet.write(reqString.getBytes("GB2312"));// data
			}
		} catch (IOException e) {
			// Only getBytes can throw here; the packet returned then ends where the encoding
			// failed.
			e.printStackTrace();
			Log.i(tag, e.toString());
		}
		return packet.toByteArray();
	}


	public final static String getCurrentTime() {
		// Builds a new formatter on each call, using the default time zone and 24-hour hours.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new java.util.Date());
	}
}
