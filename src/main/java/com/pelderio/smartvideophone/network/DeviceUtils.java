package com.pelderio.smartvideophone.network;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.b.GeminiSimInfo;
import com.pelderio.smartvideophone.b.MsimInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * ClassName:DeviceUtils
 * Function: 手持设备工具类
 */
public final class DeviceUtils {
	private static DeviceUtils instance = null ;
	/**
	 * Lazily creates the single instance; synchronized so two threads calling at once cannot each
	 * build one.
	 */
	public static synchronized DeviceUtils getInstance(){
		if(instance == null)
			instance = new DeviceUtils();
		return instance ;
	}
	// 获取设备IMEI号，取不到时返回ANDROID_ID
	/**
	 * 
	 * @param context 上下文环境
	 * @return IMEI信息,取不到时返回ANDROID_ID
	 */
	public static String getDeviceId(Context context){
		String imei;
		TelephonyManager phone = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
		// getDeviceId can return null or an empty string; either case falls through to ANDROID_ID,
		// so the result is null only if both lookups give nothing.
		imei = phone.getDeviceId() ;
		if(imei == null || "".equals(imei))
			imei = Settings.Secure.getString(context.getContentResolver() , Settings.Secure.ANDROID_ID);

		return imei ;
	}
	
	
	/** 字节转为字符串
	@param bytes bytes
	@return 转码的字符串格式
	**/
	public static String bytesToGb2312(byte[] bytes ){
		String temp = "" ;
		try {
			// GB2312 decoding; a null array, a bad range or a missing charset all yield the fixed
			// text "ByteToString error" instead of throwing.
			temp = new String(bytes, 0 , bytes.length , "GB2312");
		}
		catch(NullPointerException e){
			temp = "ByteToString error" ;  
		}
		catch (IndexOutOfBoundsException e) {
			temp = "ByteToString error" ; 
		}	
		catch(UnsupportedEncodingException e2){
			temp = "ByteToString error" ; 
		} 
		
		return temp ;
	}
	/** 连接服务器
	 @param IP 服务器 IP
	 @param Port 服务器端 Port
	 @return 连接的socket
	 **/
	public static Socket connectSocket(String IP , int Port , int connectTimeout , int socTimeout){
		// On any connect failure the socket is dropped and null is returned, so callers must check
		// for null before use.
		Socket socket = new Socket() ;
		try { 
			// An out-of-range port makes this constructor throw IllegalArgumentException, which is
			// caught below like a connect failure.
			InetSocketAddress addr = new InetSocketAddress(IP, Port) ;	       		
			// 连接服务器
			socket.connect(addr , connectTimeout);
			// 设置读超时时间
			socket.setSoTimeout(socTimeout);
		}catch(IOException e) {
			e.printStackTrace();
			AppUtils.getInstance().logDebug("Server port" , "Conncet Server :" + IP + " Port :" + Port +" failed") ;
			socket = null ;
		} 
		catch(IllegalArgumentException e){
			e.printStackTrace();
			AppUtils.getInstance().logDebug("Server port" , "Conncet Server :" + IP + " Port :" + Port +" failed") ;
			socket = null ;
		}
		return socket ;
	}	

	/** 释放Socket
	 @param socket 需要释放的socket
	 **/
	public static void closeSocket(Socket socket){
		// A null socket is ignored, so this can be called after connectSocket returned null.
		if(socket != null) {
			try {
				
				AppUtils.getInstance().logDebug("Release socket " , "close socket") ;
				socket.close() ;
			}catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}  	

	/** int 转为 bytes
	 * @param value 需要转换的int数据
	@return bytes bytes数据
	 **/
	public static byte[] intToBytes(int value ){
		// Little-endian: the lowest byte goes first. For example, 0x01020304 becomes {0x04, 0x03,
		// 0x02, 0x01}.
		byte[] bytes = new byte[4] ;
		for(int i = 0 ; i < 4 ; i++) {
			bytes[i] = Integer.valueOf(value & 0x00ff).byteValue() ;
			// An arithmetic shift keeps the sign, but only the low eight bits are stored each
			// round, so negative values still come out as their four bytes.
			value = value >> 8 ; 
		}
		return bytes ;
	}
	

	/**
	 * 获取电话唯一ID，即IMSI信息
	 * @param context 上下文环境
	 * @return IMSI信息，如果是模拟机获取"null"
	 */
	@SuppressWarnings("unused")
	public static String getSubscriberId(Context context) {
		String imsi = "";
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = phone.getSubscriberId();
		//未取到IMSI时尝试从双卡接口获取
		if (imsi != null && !"".equals(imsi)) {
			
		} else {
			// Both dual-SIM probes run even when only one is needed, and each catches its own
			// reflection failures.
			MsimInfo msimInfo = DeviceUtils.getMsimInfo(context);
			GeminiSimInfo geminiInfo = DeviceUtils.getGeminiSimInfo(context);
			boolean msimOk=msimInfo.isAvailable();
			boolean geminiOk=geminiInfo.isAvailable();
			Object simInfo = null;
			// The MSim result is preferred when it succeeded; the Gemini record is used only when
			// MSim failed and Gemini succeeded.
			if (!msimOk) {
				if (geminiOk) {
					simInfo = geminiInfo;
				}
			} else {
				simInfo = msimInfo;
			}
			if (simInfo == null) {
				// The literal text "null", not a null reference, is returned when neither dual-SIM
				// probe worked.
				imsi = "null";
			} else {
				if (simInfo instanceof GeminiSimInfo) {
					imsi = ((GeminiSimInfo)simInfo).getImsi();
				} else if (simInfo instanceof MsimInfo) {
					imsi = ((MsimInfo)simInfo).getImsi();

				}
			}

		}
		return imsi;
	}
	/**
	 * 获取app版本信息
	 * @param context 上下文环境
	 * @return 应用版本号
	 */
	public static String getAppVersion(Context context){
		String appVersion = "" ;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName() , 0).versionName ;
			// A missing or empty versionName is normalised to "", and lookup errors also leave "",
			// so the result is never null.
			if(appVersion == null || appVersion.length() <= 0)
				appVersion = ""  ;
		}catch (Exception e) {
			AppUtils.getInstance().logDebug("VersionInfo", "Exception" + e) ;
		}
		
		return appVersion ;
	}

	/**
	 * 
	 * @param mContext 上下文环境
	 * @return 设备状态信息
	 */
	private static GeminiSimInfo getGeminiSimInfo(Context mContext){
		GeminiSimInfo geminiInfo = new GeminiSimInfo() ;
		try{
			TelephonyManager mTelephonyManager = (TelephonyManager) mContext
			.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Reflection on hidden Gemini telephony APIs; on devices without them any step throws,
			// and the record comes back with available set to false.
			Class<?> c = Class.forName("com.android.internal.telephony.Phone");
			Field fieldSim1 = c.getField("GEMINI_SIM_1");
			fieldSim1.setAccessible(true);
			geminiInfo.setSlot1((Integer)fieldSim1.get(null)) ;
			Field fieldSim2 = c.getField("GEMINI_SIM_2");
			fieldSim2.setAccessible(true);
			geminiInfo.setSlot2((Integer)fieldSim2.get(null)) ;
			Method getSubscriberIdGemini = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
			geminiInfo.setImsi1((String)getSubscriberIdGemini.invoke(mTelephonyManager, geminiInfo.getSlot1())) ;
			geminiInfo.setImsi2((String)getSubscriberIdGemini.invoke(mTelephonyManager, geminiInfo.getSlot2())) ;
			Method getDeviceIdGemini = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			geminiInfo.setImei1((String)getDeviceIdGemini.invoke(mTelephonyManager, geminiInfo.getSlot1())) ;
			geminiInfo.setImei2((String)getDeviceIdGemini.invoke(mTelephonyManager, geminiInfo.getSlot2())) ;
			Method getPhoneTypeGemini = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", int.class);
			geminiInfo.setPhoneType1((Integer)getPhoneTypeGemini.invoke(mTelephonyManager, geminiInfo.getSlot1())) ;
			geminiInfo.setPhoneType2((Integer)getPhoneTypeGemini.invoke(mTelephonyManager, geminiInfo.getSlot2())) ;
			// The IMSI is taken from the first slot's value when it is non-empty, otherwise from
			// the second; if both are empty it is left unset.
			if((!TextUtils.isEmpty(geminiInfo.getImsi1()))){
				geminiInfo.setImsi(geminiInfo.getImsi1()) ;
			}else if(!TextUtils.isEmpty(geminiInfo.getImsi2())){
				geminiInfo.setImsi(geminiInfo.getImsi2()) ;
			}
			if((!TextUtils.isEmpty(geminiInfo.getImsi2()))){
				
			}else if(!TextUtils.isEmpty(geminiInfo.getImsi1())){
				geminiInfo.setImsi(geminiInfo.getImsi1()) ;
			}
		}catch (Exception e) {
			geminiInfo.setAvailable(false) ;
			return geminiInfo ;
		}
		geminiInfo.setAvailable(true) ;
		return geminiInfo ;
	}


	/**
	 * 
	 * @param mContext 上下文
	 * @return 移动设备状态信息
	 */
	private static MsimInfo getMsimInfo(Context mContext){
		MsimInfo msimInfo = new MsimInfo() ;
		// The two slot indices come from getSlot1 and getSlot2 after these resets, and are passed
		// to the per-slot MSim methods.
		msimInfo.resetSlot1() ;
		msimInfo.setSlot2ToOne() ;
		try{ 	
			Class<?> c= Class.forName("android.telephony.MSimTelephonyManager"); 
			Object msm = mContext.getSystemService("phone_msim");
			Method getDeviceIdMsim = c.getMethod("getDeviceId", int.class);
			Method getSubscriberIdMsim = c.getMethod("getSubscriberId", int.class);
			msimInfo.setImei1((String)getDeviceIdMsim.invoke(msm, msimInfo.getSlot1())) ;	
			msimInfo.setImei2((String)getDeviceIdMsim.invoke(msm, msimInfo.getSlot2())) ;
			msimInfo.setImsi1((String)getSubscriberIdMsim.invoke(msm, msimInfo.getSlot1())) ;
			msimInfo.setImsi2((String)getSubscriberIdMsim.invoke(msm, msimInfo.getSlot2())) ;
			// The IMSI is filled from the first non-empty subscriber ID of the two slots; it
			// stays unset when both are empty.
			if((!TextUtils.isEmpty(msimInfo.getImsi1()))){
				msimInfo.setImsi(msimInfo.getImsi1()) ;
			}else if(!TextUtils.isEmpty(msimInfo.getImsi2())){
				msimInfo.setImsi(msimInfo.getImsi2()) ;
			}
			if((!TextUtils.isEmpty(msimInfo.getImsi2()))){
				
			}else if(!TextUtils.isEmpty(msimInfo.getImsi1())){
				msimInfo.setImsi(msimInfo.getImsi1()) ;
			}
		}catch (Exception e) {
			e.printStackTrace() ;
			// Failure is reported only through the available flag; the partly filled object is still
			// returned.
			msimInfo.setAvailable(false) ;
			return msimInfo ;
		}
		msimInfo.setAvailable(true) ;
		return msimInfo ;
	}
	
}
