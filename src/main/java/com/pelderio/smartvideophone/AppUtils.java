/*
 * Shared static helpers: preference reads and writes in the private "VideoPara" store, building
 * and parsing length-prefixed GB2312 packets, watermarking photos, a switchable log that also
 * writes to a daily file, and paths under the JSTB folder on external storage. Server hosts and
 * ports are fixed in static fields, and the local and URL fields are public and can be reassigned
 * by other classes. Nearly every helper is static, so most callers can skip getInstance. Packet
 * layout: '@', a four-digit decimal length, the marker bytes 'q' and two more, then the body,
 * which encodeBase64Packet first converts to Base64.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AppUtils {
	private static AppUtils instance = null;
	private static String PublicIPAdress1 = null;
	private static String PublicIPAdress2 = null;
	protected static String InnerIPAdress = "192.168.1.25";
	protected static int InnerIPPort = 20110;

	// Dispatch server
	private static String dispatchServerIp = "203.0.113.20";
	private static int dispatchServerPort = 10110;

	// The dispatch server in use: the default dispatch server until a verify reply names another
	public static String localServerIp = dispatchServerIp;
	public static int localServerPort = dispatchServerPort;

	// Registration server (REGIP)
	private static String regServerIp = "203.0.113.10";
	private static int regServerPort = 22222;

	// Registration server, second address (REG_LTIP)
	private static String regLtServerIp = "203.0.113.10";
	private static int regLtServerPort = 22222;

	public static String publicIp = "203.0.113.10";
	public static int publicPort = 10114;
	
	// Default host and port for the web page URLs
	public static String urlIp = "203.0.113.10";
	public static int urlPort = 10120;
	
	// Internal debug switch
	private static boolean m_DebugFlag = false;
	// Internal test mode switch
	public static boolean m_TestFlag = false;
	
	// case status (polled while dispatching) and case cancel URLs from the dispatch server reply
	public static String caseStatusUrl = null;
	public static String caseCancelUrl = null;
	
	/**
	 * A null context returns defInt without touching storage, as the other getPref helpers do.
	 */
	public static int getPrefInt(Context context, String name,int defInt) {
		if (context != null) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
			int result = mSharedPreferences.getInt(name, defInt);
	
			return result;
		}
		else
			return defInt;
	}
	
	public static int parseHeaderLength(byte[] data) {
		int ret = -1;
		if (data == null || data.length != 8 || data[0] != 0x40) 
			return ret;
		try {
		// Only UnsupportedEncodingException is caught, so a header whose four bytes are not digits
		// throws NumberFormatException to the caller.
		String recv = new String(data,1,4,"GB2312");
		ret = Integer.valueOf(recv);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private Activity mActivity = null;
	private Handler mMessageHandler = null;
	
	//add watermark
	public static Bitmap drawWatermark(Bitmap source,Bitmap watermark, String gps) {//原图，水印图
		// Returns a new ARGB_8888 copy of source with the watermark, the current time and a GPS
		// line drawn near the bottom right, or null if either bitmap is null or memory runs out
		// twice.
		Bitmap result = null;
		if(source == null || watermark == null){
			return result;
		}
		
		// get the size of origin bitmap
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		
		// get the size of watermark
		int wmkWidth = watermark.getWidth();
		int wmkHeight = watermark.getHeight();
		
		// On OutOfMemoryError it asks for a garbage collection and tries the allocation once more
		// before giving up.
		try{
			// allocate new memory
			result = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
		} catch(OutOfMemoryError error) {
			getInstance();
			logDebug("createBitmap", "out memory error:"+ error.toString());
			System.gc();
			try{
				result = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
			} catch(OutOfMemoryError error2) {
				getInstance();
				logDebug("createBitmap", "return out memory error:"+ error.toString());
				return result;
			}
		}
		
		Canvas canvas = new Canvas(result);
		
		canvas.drawBitmap(source, 0, 0, null);
		
		// The watermark's right edge sits 200 px in from the right side, and it runs 5 px past the
		// bottom edge. With a 640-wide source and a 100-wide watermark it starts at x = 340, and
		// the text lines start at x = 440.
		canvas.drawBitmap(watermark, srcWidth-wmkWidth-200, srcHeight-wmkHeight+5, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setTextSize(15);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.YELLOW);
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		String timeText = timeFormat.format(new Date());   
		canvas.drawText(timeText, srcWidth-200, srcHeight-wmkHeight+40, paint);
		
		// An empty gps string prints the failure text. A null gps skips this branch and throws at
		// split.
		if("".equals(gps)){
			canvas.drawText("GPS positioning failure", srcWidth-200, srcHeight-wmkHeight+60, paint);
		}else{
			// gps must contain a comma, otherwise coords[1] throws; latitude is cut to 9 characters
			// and longitude to 8.
			String[] coords = gps.split(",");
			if(coords[0].length() > 9){
				coords[0] = coords[0].substring(0, 9);
			}
			
			if(coords[1].length() > 8){
				coords[1] = coords[1].substring(0, 8);
			}
			
			gps = "Gps(" + coords[0]+","+coords[1] +")";	
			canvas.drawText(gps, srcWidth-200, srcHeight-wmkHeight+60, paint);
		}
		
		canvas.save( Canvas.ALL_SAVE_FLAG );
		// restore the canvas state
		canvas.restore(); 
		return result;
	}
	
	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance.
	 */
	public static synchronized AppUtils getInstance() {
		if (instance == null)
		{
			instance = new AppUtils();
			Log.i("CMsgPacket","getInstance");
		}
		
		return instance;
	}

	protected static Long getPrefLong(Context context, String name,
			Long lDefaultValue) {
		if (context != null) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
			Long result = mSharedPreferences.getLong(name, lDefaultValue);
			return result;
		} else
			return lDefaultValue;
	}

	protected static void setPrefLong(Context context, String name, long lValue) {
		if (context != null) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
			// commit() writes synchronously and blocks until the value is saved; the other setters
			// do the same.
			mSharedPreferences.edit().putLong(name, lValue).commit();
		}
	}

	protected static void setPrefString(Context context, String name,
			String value) {
		if (context != null) {
			// In test mode, writes to PHONE_NUM are dropped, so the stored number stays as it was
			// while getPrefString returns a fixed test number.
			if( !m_TestFlag || 	!"PHONE_NUM".equals(name) ){
				SharedPreferences mSharedPreferences = context.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
				mSharedPreferences.edit().putString(name, value).commit();
			}
		}
	}
	
	protected static void setPrefBoolean(Context context, String name, boolean value) {
		if(context != null){
			SharedPreferences mSharedPreferences = context.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
			mSharedPreferences.edit().putBoolean(name, value).commit();
		}
	}
	
	/**
	 * arg1 = 15 tags the message for the receiving handler, and arg2 carries the caller's value. A
	 * null handler sends nothing.
	 */
	public static void sendArgMessage(Handler handler, int arg) {
		if (handler != null) {
			android.os.Message msg = new android.os.Message();
			msg.arg1 = 15;
			msg.arg2 = arg;
			handler.sendMessage(msg);
		}
	}

	public static void sendObjectMessage(Handler handler, Object bundle) {
		if (handler != null) {
			android.os.Message msg = new android.os.Message();
			msg.arg1 = 15;
			// arg2 = 4 marks a message that carries an object in obj.
			msg.arg2 = 4;
			msg.obj = bundle;
			handler.sendMessage(msg);
		}
	}

	/********************************************************************************/
	/**************************** 以下为日志系统的封装 ****************************************/
	/********************************************************************************/
	public static void logDebug(String tag, String msg) {
		// Nothing is logged or written to the file unless setDebugEnabled(true) has been called.
		if (m_DebugFlag) {
			Log.i(tag, msg);
			writeLogFile(tag + "--" + msg); // 写入文件
		}
	}

	public static void setDebugEnabled(boolean isDebugEnabled) {
		m_DebugFlag = isDebugEnabled;
	}

	/**
	 * Appends one timestamped line to the day's log file and returns true only when the write
	 * succeeds. It returns false if storage is not mounted or the file cannot be created, opened
	 * or written.
	 */
	private static boolean writeLogFile(String log) {
		boolean isOk = false;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("mLogInfo", "NO SD");
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String strFormat = formatter.format(new java.util.Date());

			String FilePath = Environment.getExternalStorageDirectory()
					.toString() + "/JSTB/";
			File jstbDir = new File(FilePath);
			// mkdir creates only the JSTB folder itself, which is enough because the external
			// storage root exists whenever the state is MEDIA_MOUNTED.
			jstbDir.mkdir();
			SimpleDateFormat formatter_file = new SimpleDateFormat("yyyyMMdd");
			String strFormat_file = formatter_file.format(new java.util.Date());
			// One file per day: the yyyyMMdd date followed by JSTB.Log in the JSTB folder.
			FilePath = FilePath + strFormat_file + "JSTB.Log";
			File myCaptureFile = new File(FilePath);
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("mLogInfo", "Create File Failed");
					return isOk;
				}
			}
			FileOutputStream outStream;
			try {
				// The second argument opens the file in append mode, so lines from earlier calls
				// on the same day are kept.
				outStream = new FileOutputStream(FilePath, true);
				String wlog = strFormat + " : " + log + "\r\n";
				try {
					outStream.write(wlog.getBytes());
					outStream.close();
					isOk = true;
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("mLogInfo", "Write File Failed");
					try {
						outStream.close();
					} catch (IOException e1) {
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i("mLogInfo", "NO File");
			}
		}

		return isOk;
	}

	/***************************************************************************/
	/****************************** 以下为文件系统的封装 ****************************************/
	/***************************************************************************/

	public static String getRootFilePath(String fileName) {
		// Returns JSTB folder path + fileName, creating the folder first if needed, or null when
		// external storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String FilePath = null;
			String ret = null;
			FilePath = Environment.getExternalStorageDirectory().toString()
					+ "/JSTB/";
			File jstbDir = new File(FilePath);
			if (!jstbDir.exists()) {
				jstbDir.mkdirs();
			}
			ret = FilePath + fileName;
			return ret;
		} else
			return null;
	}

	public static String getBillFilePath(String fileName) {
		// Builds on getStorageSubDir, so the result is the JSTB/Bill/ path + fileName, or null
		// without storage.
		String dir = getStorageSubDir("Bill");

		return (dir == null) ? null : (dir + fileName);
	}

	public static String getPicFilePath(String fileName) {
		String dir = getStorageSubDir("Pic");

		return (dir == null) ? null : (dir + fileName);
	}
	
	public static List listPictures() {
		// Full paths of the .jpg files directly inside JSTB/Pic/.
		return listFilesWithExt("Pic", ".jpg");
	}

	public static List listFilesWithExt(
			String dir, String ext) {
		// Never returns null: with no storage, an unreadable folder or no matches, the list is
		// empty.
		List lstRet = new ArrayList();
		lstRet.clear();

		String dirRet = getStorageSubDir(dir);
		if (dirRet == null)
			return lstRet;
		else
			logDebug(dir, dirRet);

		File cac = new File(dirRet);

		final File[] files = cac.listFiles();
		if (files == null)
			return lstRet;

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory())
				continue;

			// Skips names of four characters or fewer, so a file named only ".jpg" is left out.
			if (files[i].getName().length() <= 4)
				continue;

			if (!files[i].getName().endsWith(ext))
				continue;

			lstRet.add(dirRet + files[i].getName());
			logDebug(dir, dirRet+files[i].getName());
		}

		return lstRet;
	}

	/**
	 * Returns the external storage path + "/JSTB/" + sub + "/", with a trailing slash so callers
	 * can append a file name directly, and creates the folders if they are missing. It returns
	 * null when storage is not mounted.
	 */
	public static String getStorageSubDir(String sub) {
		String ret = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ret = Environment.getExternalStorageDirectory().toString()
					+ "/JSTB/" + sub + "/";

			File dir = new File(ret);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		return ret;
	}

	public static boolean getPrefBoolean(Context context, String name,
			boolean defValue) {
		boolean result = defValue;

		if (context != null) {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
			result = mSharedPreferences.getBoolean(name, defValue);

			return result;
		} else
			return defValue;
	}
	
	public static String getPrefString(Context context, String name,
			String defValue) {
		String result = defValue;
		
		if (context != null) {
			// In test mode, PHONE_NUM reads return a fixed number and ignore the stored value.
			if( m_TestFlag==true && "PHONE_NUM".equals(name) ){
				result =  "18888888888";
			}else{
				SharedPreferences mSharedPreferences = context
					.getSharedPreferences("VideoPara", Context.MODE_PRIVATE);
				result = mSharedPreferences.getString(name, defValue);
			}
			return result;
		} else
			return defValue;
	}
	
	// builds an '@'-prefixed packet with a 4-digit length header
	public static byte[] encodeMessage(String msgStr) {
		byte[] sendByte = null;
		byte[] msgByte = null;
		
		int packLen = 0;
		
		//计算报文长度，由于有中文，所以采用GB2312编码
		if(msgStr == null){
			// A null message gives packLen 3, meaning the three marker bytes and no body.
			packLen = msgStr == null ? 3 : 3 + msgStr .getBytes().length;
		}else{
			try {
				packLen = msgStr == null ? 3 : 3 + msgStr .getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return sendByte;
			}
		}
		
		if (packLen == 3)
			sendByte = new byte[] {  0x40, '0', '0', '0', '3',  'q', 0x08, 0x01 };
		if (packLen > 3) {
		
			String recvlen = "" + packLen;
			byte[] lentmp = recvlen.getBytes();
			
			sendByte = new byte[packLen + 5];
			
			int offzero;
			// Left-pads the length to four digits. For "abc", packLen = 3 + 3 = 6, offzero = 3, so
			// bytes 1–4 are "0006" and the array is 6 + 5 = 11 bytes.
			offzero= 4 - recvlen.length();
			
			sendByte[0] = 0x40;
			for (int i = 0; i < 4; ++i) {
				if (i < offzero)
					sendByte[1 + i] = '0';
				else
					sendByte[1 + i] = lentmp[i - offzero];
			}
			
			sendByte[5] = 'q';
			sendByte[6] = 0x08;
			sendByte[7] = 0x01;

			try {
				msgByte = msgStr == null ? null : msgStr.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			

			// Copies packLen - 3 body bytes, which is the GB2312 length measured above, starting
			// after the 8-byte header.
			for (int j = 0; j < packLen - 3; ++j) {
				sendByte[8 + j] = msgByte[j];
			}
		}
		return sendByte;
	}
	
	//Base 64 编码
	public static byte[] encodeBase64Packet(String msgStr) {
		// Unlike encodeMessage, the four-digit length here counts the Base64 bytes, not the raw
		// marker and body.
		byte[] sendByte = null;
		byte[] sendByteBase64 = null;
		byte[] msgByte = null;
		
		int packLen = 0;
		//计算报文长度，由于有中文，所以采用GB2312编码
		if(msgStr == null){
			packLen = msgStr == null ? 3 : 3 + msgStr .getBytes().length;
		}else{
			try {
				packLen = msgStr == null ? 3 : 3 + msgStr .getBytes("GB2312").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return sendByteBase64;
			}
		}
		
		// Marker bytes 'q', 0x03, 0x01 come before the body and are Base64-encoded together with
		// it.
		if (packLen == 3) {sendByte = new byte[] { 'q', 0x03, 0x01 };}
		if (packLen > 3) {
			sendByte = new byte[packLen];
			sendByte[0] = 'q';
			sendByte[1] = 0x03;
			sendByte[2] = 0x01;
			
			try {
				msgByte = msgStr.getBytes("GB2312");
				System.arraycopy(msgByte, 0, sendByte, 3, msgByte.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// Base64.DEFAULT adds a trailing line break, and a line break every 76 characters, so
		// these bytes count toward the length. A null message (3 bytes) becomes 4 characters plus
		// a newline, giving the header "0005".
		sendByteBase64 = Base64.encode(sendByte, Base64.DEFAULT);
		byte[] finalSend = new byte[sendByteBase64.length + 5];
		finalSend[0] = '@';
		
		// %04d zero-pads to four digits. The prefix is copied as exactly 4 bytes, so the encoded
		// payload must stay under 10000 bytes.
		String recvlen = String.format("%04d", sendByteBase64.length);
		Log.i("mMsgData", "len : "+recvlen);
		System.arraycopy(recvlen.getBytes(), 0, finalSend, 1, 4);
		System.arraycopy(sendByteBase64, 0, finalSend, 5, sendByteBase64.length);

		return finalSend;
	}
	
	/**
	 * Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] intToBytes(int src) { 
	    byte[] des = new byte[4];  //由低位到高位
		for (int i = 0; i < des.length; i++) {
			des[i] = (byte) (src & 0xff);
			src = src >> 8;
		}
		
	    return des; 
	} 

	public static int bytesToInt(byte[] src) {
		// The inverse of intToBytes. Each byte is masked with 0xFF so sign extension does not
		// corrupt the higher bits. The array needs at least 4 bytes.
		return (src[0] & 0xFF) | ((src[1] & 0xFF) << 8) |
			   ((src[2] & 0xFF) << 16) | (src[3] & 0xFF) << 24;
	}
	
	public static String getDispatchServerIp() {
		return dispatchServerIp;
	}

	public static int getDispatchServerPort() {
		return dispatchServerPort;
	}

	public static String getRegServerIp() {
		return regServerIp;
	}

	public static int getRegServerPort() {
		return regServerPort;
	}
	
	public static String getRegLtServerIp() {
		return regLtServerIp;
	}

	public static int getRegLtServerPort() {
		return regLtServerPort;
	}
}
