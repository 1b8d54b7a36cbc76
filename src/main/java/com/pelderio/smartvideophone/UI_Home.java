/*
 * Runs the app's home screen: it builds the ad carousel, menu buttons and title bar, then reads
 * any launch link carrying a phone number and registration code, and either asks to connect to an
 * agent or sends a registration request on a background thread. The worker threads started here
 * (MessageRequestThread, IpPortListQueryThread, CaseNumThread, LastVersionThread, TimeThread,
 * HomeConnectThread) are each given the shared handler or this activity. The public handle and
 * update methods turn a status code and optional text into toasts, dialogs, stored settings or
 * page switches. Settings live in the private "VideoPara" preferences file, and the dispatcher
 * address is passed around through the static AppUtils.localServerIp and localServerPort, which
 * must be filled before startRegisterThread or HomeConnectThread reads them.
 */
package com.pelderio.smartvideophone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.circleimage.HK_CircleViewPager;
import com.pelderio.smartvideophone.circleimage.OnPageClickListener;
import com.pelderio.smartvideophone.network.CaseNumThread;
import com.pelderio.smartvideophone.network.CrashHandler;
import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.IpPortListQueryThread;
import com.pelderio.smartvideophone.network.LastVersionThread;
import com.pelderio.smartvideophone.network.MessageRequestThread;
import com.pelderio.smartvideophone.network.TimeThread;
import com.pelderio.smartvideophone.network.VideoParaStore;
import com.pelderio.smartvideophone.pushmsg.HK_PushMessageService;
import com.pelderio.smartvideophone.pushmsg.PushMessageDao;
import com.pelderio.smartvideophone.views.PromptDialog;
import com.pelderio.smartvideophone.views.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class UI_Home extends FragmentActivity {
	
	/**
	 * When this is true at onResume it is reset to false before the registration dialog is shown,
	 * so each time it is set yields one dialog.
	 */
	public static boolean needRegister = false;
	
	private HK_CircleViewPager adPager;
	/**
	 * Filled once in onCreate from DeviceUtils; it goes into the registration message and into the
	 * "device#phone#reg#" string given to HomeConnectThread.
	 */
	String deviceKey;
    /**
     * phoneNum and regNum are set only in onCreate, from the two parts of a launch link;
     * handleVerifyResult saves them as the stored credentials and handleLoginStatus sends them.
     */
    String phoneNum;
    String regNum;

    /**
     * One handler, created with this activity, is shared by every worker thread started here, so
     * their results come back through it.
     */
    HomeMessageHandler handler = new HomeMessageHandler(this);
    /**
     * The three dialog fields are kept so a later status code can dismiss them; the static clear
     * methods below let listener classes null them out.
     */
    PromptDialog alertDialog = null;
    ProgressDialog progressDialog = null;
    Dialog regDialog = null;

    /**
     * Both edit fields and the four dialog buttons are assigned only when showRegisterDialog
     * builds the registration dialog, so they stay null until then.
     */
    EditText phoneNumEdit;
    EditText regNumEdit;
    private Button getCodeButton;
    private Button okButton;
    private Button cancelButton;
    private Button closeButton;

    private Button dialButton; // 拨号
    private Button lineButton; // 在线
    private Button billButton; // 案件
    private Button setButton; // 设置
    private Button carButton; // 车险
    private Button buyButton; // 保险
    private Button signButton; // 签到
    
    private ImageView linkImage;// 广告链接
    
    /**
     * Holds the two carousel images built in onCreate; the list itself is handed to the pager.
     */
    private List adViews = new ArrayList();//图片集合
    private OnPageClickListener adPageListener = new HomeAdClickListener(this);//page click listener
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Every setting this class reads or writes goes to this same private "VideoPara" file, as
    	// do the putPref and getPref helpers further down.
    	SharedPreferences setting = getSharedPreferences("VideoPara", MODE_PRIVATE);
        
    	//log调试判断
		boolean debugMode = setting.getBoolean("logflag",true);//系统默认打印log
		AppUtils.getInstance();
		AppUtils.setDebugEnabled(debugMode);
		
    	//异常捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        
        // 设置竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //获取设备标识
        deviceKey=DeviceUtils.getInstance().getDeviceId(getApplicationContext());
        
        // "221" is only the default returned when DXIP has never been written, so seeing it marks
        // a first launch; the dispatch server address and port from AppUtils are then stored, the
        // port as a string, and later launches keep whatever was stored.
        String tempIp= setting.getString("DXIP", "221");
    	if(tempIp.equals("221")){//首次使用，配置通信服务器IP
    		setting.edit().putString("DXIP", AppUtils.getInstance().getDispatchServerIp()).commit();
    		setting.edit().putString("DXPORT", AppUtils.getInstance().getDispatchServerPort()+"").commit();
    		AppUtils.getInstance();
    		AppUtils.logDebug("HomeUI", "Init IP");
    	}

        // The layout must be set before the fragment and view lookups below, which would otherwise
        // find nothing.
        setContentView(R.layout.ui_user_home);

        // The carousel is a fragment declared in the layout, looked up through the support
        // fragment manager.
        adPager = (HK_CircleViewPager) getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // 添加第一个页面视图
        ImageView adImage1 = new ImageView(this);
        adImage1.setBackgroundResource(R.drawable.home_adver_01);
        // 添加第二个页面视图
        ImageView adImage2 = new ImageView(this);
        adImage2.setBackgroundResource(R.drawable.home_adver_02);
        
        adViews.add(adImage1);
        adViews.add(adImage2);
        
        // setData receives the image list together with the click listener, and the indicator is
        // laid out after the pages exist.
        adPager.setData(adViews, adPageListener);// 加载图片集合;
        adPager.layoutIndicator();
        
        // 初始化按钮
        linkImage = (ImageView) findViewById(R.id.imageView_link);// 广告链接
        billButton = (Button) findViewById(R.id.button_bill); // 案件
        dialButton = (Button) findViewById(R.id.button_dial); // 拨号
        carButton = (Button) findViewById(R.id.button_car); // 车险
        buyButton = (Button) findViewById(R.id.button_buy); // 保险
        lineButton = (Button) findViewById(R.id.button_line); // 在线
        setButton = (Button) findViewById(R.id.button_set); // 设置
        signButton = (Button) findViewById(R.id.button_sign); // 签到

        // 监听
        billButton.setOnClickListener(new HomeBillListener(this));
        dialButton.setOnClickListener(new HomeReportListener(this));
        lineButton.setOnClickListener(new HomeOnlineListener(this));
        setButton.setOnClickListener(new HomeSettingPageListener(this));
        buyButton.setOnClickListener(new HomeBuyListener(this));
        carButton.setOnClickListener(new HomeCarListener(this));
        signButton.setOnClickListener(new HomeCheckInListener(this));
        linkImage.setOnClickListener(new HomeMallListener(this));
        
        // 设置上部TITLE头样式
        TextView textView = (TextView) this.findViewById(R.id.txt);
        Button lbtn = (Button) this.findViewById(R.id.leftBtn);
        Button rbtn = (Button) this.findViewById(R.id.rightBtn);
        // The left title button is hidden and the right one becomes the entry to the user page.
        lbtn.setVisibility(View.INVISIBLE);
        rbtn.setVisibility(View.VISIBLE);
        rbtn.setBackgroundResource(R.drawable.ibtn_home_me);
        textView.setText("理赔助手");
        rbtn.setOnClickListener(new HomeUserEntryListener(this));
        
        // 处理启动链接：获取 Intent 的值
        Intent detailIntent = getIntent();
        // getData returns null when the screen is opened normally; regcode then stays "" and no
        // link handling happens.
        Uri uri = detailIntent.getData();
        String regcode = "";
        if(uri != null){
        	regcode = uri.getLastPathSegment();
        	AppUtils.getInstance();
        	AppUtils.logDebug("HomeUI", "phone:"+regcode);
        }
        
        // The last path segment is split on "&": "5551234&987" gives phone "5551234" and code
        // "987". An empty regcode splits into one empty part, so reading part 1 throws, the catch
        // sets linkParts to null and the registration branch is skipped.
        String[] linkParts = regcode.split("&");
    	try{
    		AppUtils.getInstance();
    		AppUtils.logDebug("HomeUI", "phone:"+linkParts[0]);
    		AppUtils.getInstance();
    		AppUtils.logDebug("HomeUI", "regnum:" + linkParts[1]);
    	}catch (IndexOutOfBoundsException e) {
    		AppUtils.getInstance();
    		AppUtils.logDebug("HomeUI", "regnum para error");
    		linkParts = null;
    		
    	}
    	
    	// A link matching the stored PHONE_NUM and REG_NUM goes straight to the connect prompt;
    	// any other link is treated as a new registration.
    	if(linkParts != null){//带regcode的连接
    		AppUtils.getInstance();
    		String phoneNumDB = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");
    		AppUtils.getInstance();
	        String regNumDB = AppUtils.getPrefString(getApplicationContext(), "REG_NUM", "");
	        if(phoneNumDB.equals(linkParts[0]) 
	        		&& regNumDB.equals(linkParts[1])){//手机和注册信息与页面一致，不做注册处理
	        
	        	showConfirmDialog("提示", "您将尝试与专员在线连接，为了更好的协助处理案件，手机摄像功能将被启动！");
	        }else{
	        	//注册操作	        
	            phoneNum = linkParts[0];
	            regNum = linkParts[1];
	            //获取通信服务器IP
		        setting = getSharedPreferences("VideoPara", MODE_PRIVATE);
		        
        		AppUtils.localServerIp = setting.getString("DXIP", AppUtils.getInstance().getDispatchServerIp());
        		AppUtils.getInstance();
        		AppUtils.logDebug("DXIP",AppUtils.localServerIp);
        		AppUtils.localServerPort = Integer.valueOf(setting.getString("DXPORT", AppUtils.getInstance().getDispatchServerPort()+""));
        		AppUtils.getInstance();
        		AppUtils.logDebug("DXPORT",AppUtils.localServerPort+"");        	
        		
				//信息注册	 
	            String versionStr =getVersionName(getApplicationContext());
	            // Builds a bracketed message: phone "5551234", code "987" and version "1.0" give
	            // "[admin][123][5551234][<deviceKey>][1.0][5551234][987]", with the phone sent
	            // twice.
	            String registerMsg = "[admin][123][" 
	            		+ linkParts[0] 
	            		+ "][" + deviceKey +"][" + versionStr + "]" + "[" + linkParts[0] + "]" + "[" + linkParts[1] 
	            		+ "]";
	            AppUtils.getInstance();
	    		// Each of the two registration addresses comes from preferences, falling back to
	    		// the AppUtils values; both pairs are passed to the request thread.
	    		String regServerIp = getPrefString("REGIP", AppUtils.getRegServerIp());
	    		AppUtils.getInstance();
	    		int regServerPort = getPrefInt("REGPORT", AppUtils.getRegServerPort());
	    		AppUtils.getInstance();
	    		String regLtServerIp = getPrefString("REG_LTIP", AppUtils.getRegLtServerIp());
	    		AppUtils.getInstance();
	    		int regLtServerPort = getPrefInt("REG_LTPORT", AppUtils.getRegLtServerPort());
	    		AppUtils.getInstance();
	    		AppUtils.logDebug("HomeUI", "start reg connect:" 
	    				+ regServerIp +"--Port:" + regServerPort + "-" + registerMsg);
	            // The request runs off the UI thread, and its outcome reaches this activity only
	            // through the handler.
	            Thread sendThread = new Thread(new MessageRequestThread(
	            		handler, 
		            		regServerIp,
		            		regServerPort,
		            		regLtServerIp, 
		            		regLtServerPort, 
		            		registerMsg));
			    sendThread.start();
	        }
    	}
    	
        // This message is queued on the handler to arrive 200 ms later, on every launch whether or
        // not a link was present.
        Message msg = new Message();
    	msg.arg1 = 221;
    	msg.arg2 = 1;
    	// 在指定的延时过后，向消息队列中加入消息
		handler.sendMessageDelayed(msg, 200);
		
		///软件升级关联操作
		String tempVersionName = this.getVersionName(this);
		AppUtils.getInstance();
    	AppUtils.logDebug("VersionInfo","version:" + tempVersionName);
    	
    	// The update server address is read from VideoParaStore with the current AppUtils values
    	// as defaults and written back into those statics before the version check thread uses
    	// them.
    	VideoParaStore softStore = new VideoParaStore(this.getApplicationContext()); 
		AppUtils.publicIp = softStore.getString("HK_SOFT_IP", AppUtils.publicIp);
		AppUtils.publicPort = softStore.getInt("HK_SOFT_PORT", AppUtils.publicPort);
	
        // The thread receives the installed version name for comparison; an update notice arrives
        // as text in the "#"-separated form that showUpdateDialog parses.
        Thread tempLastVersionThread = new Thread(new LastVersionThread(AppUtils.publicIp, AppUtils.publicPort,
        		handler, tempVersionName));
        tempLastVersionThread.start();
        
        //启动消息推送服务
        startService(new Intent(this,HK_PushMessageService.class));
    }
    
    /**
     * Reads the package's own version name; returns "" when the name is null or empty, and also
     * when the lookup throws, since versionName is still "" then.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        	AppUtils.getInstance();
        	AppUtils.logDebug("VersionInfo","Exception" + e);
        }
        return versionName;
    }
    
    //设置value值方法
    private void putPrefInt(String key, int value)
    {
        // commit() writes synchronously; parseServerConfig uses this to store the port numbers.
        SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
        settings.edit().putInt(key, value).commit();
    }
    
    private boolean handleCaseNotice(String text)
    {        
        // The notice is "*"-separated: "N*C7*1200*east*D9" gives case "C7", time "1200", position
        // "east" and device "D9". Fields 1 to 3 are read without a guard, so a notice with fewer
        // than four fields throws out of this method; only field 4 is optional.
        String[] caseFields = text.split("\\*");
        putPrefString("str_anjian", caseFields[1]);
        
        String billName = caseFields[1] + ".txt";
       	// When the case id contains a path separator, getName differs from the full name, billPath
       	// stays null and no file is created.
       	String billPath = billName.equals(new File(billName).getName())
       			? AppUtils.getInstance().getBillFilePath(billName) : null;
        if(billPath != null){
        	File file = new File(billPath);
            try {
        		// createNewFile returns false and leaves an existing file alone, so a repeated
        		// notice for the same case changes nothing on disk.
        		file.createNewFile();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}

        }
        AppUtils.getInstance();
        AppUtils.logDebug("GetIpAndPort", "anjian:" + billPath);
        
        AppUtils.getInstance();
        AppUtils.logDebug("GetIpAndPort", "anjian:"+caseFields[1]);
        AppUtils.getInstance();
        AppUtils.logDebug("GetIpAndPort", "time:"+caseFields[2]);
        AppUtils.getInstance();
        AppUtils.logDebug("GetIpAndPort", "pos:"+caseFields[3]);
        
        AppUtils.getInstance();
        // The case id itself is the preference key, with "time#position#" as its value, e.g. key
        // "C7" with "1200#east#".
        AppUtils.setPrefString(this, caseFields[1],  caseFields[2]+"#" +  caseFields[3] + "#");
        
        // A notice without a fifth field leaves str_shebei as it was and only logs the error.
        try { 
        //存储设备号   
            
            putPrefString("str_shebei", caseFields[4]);
    	    AppUtils.getInstance();
    	    AppUtils.logDebug("GetIpAndPort", "Dev ID:"+caseFields[4]);
        	} catch(IndexOutOfBoundsException e) { 
        	AppUtils.getInstance();
        	AppUtils.logDebug("GetIpAndPort", "Error: " + e.toString());
        }
        
        return true;
    }
    
	/**
	 * Expects "code#version#notes". A message with fewer than three fields throws inside the try,
	 * is swallowed and shows no dialog; the method returns false in every case.
	 */
	private boolean showUpdateDialog(String title, String message) {
		try{
			//软件版本升级
	    	String[] verArray = message.split("#");	
	    	String oldVersion = this.getVersionName(this);
			String newVersion = verArray[1];
	    	String msg = verArray[2];		
			// The notes carry the four characters backslash r backslash n as text, which are
			// turned into real line breaks.
			msg = msg.replace("\\r\\n", "\n");//换行
			String updateMsg = "当前版本:" + oldVersion + "\n" + "最新版本:" + newVersion + "\n" + "更新内容:" + "\n" +  msg;
			
			//保存最新版本号
			new VideoParaStore(getApplicationContext()).putString("SOFT_VERSION", newVersion);
			
			// With first field "40" the dialog has only the update button and cannot be cancelled;
			// any other code adds an ignore button.
			if("40".equals(verArray[0])){//强制升级
		    	new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(title)
				.setMessage(updateMsg)
				.setCancelable(false)
				.setNegativeButton("立即更新", new HomeUpdateNowListener(UI_Home.this, newVersion))
				.create().show();
			}else{//可选升级
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(title)
				.setMessage(updateMsg)
				.setCancelable(false)
				.setPositiveButton("忽略", new HomeNoopDialogListener(UI_Home.this))
				.setNegativeButton("立即更新", new HomeUpdateNowListener(UI_Home.this, newVersion))
				.create().show();
			}	
	    }catch(IndexOutOfBoundsException ex){
	    	
	    }
		return false;
	}
	
	/**
	 * Returns -1 for null, empty or malformed text, 1 when the text ends with "#1#" and 0
	 * otherwise; ports written before a later field fails stay stored even when -1 comes back.
	 */
	private int parseServerConfig(String message) {
		if(message == null || "".equals(message)){
			AppUtils.getInstance();
			AppUtils.logDebug("mParaLoginMsg", "data null");
    		return -1;
    	}
    	else {
    		// At least twelve "#" fields are needed: fields 4 to 7 are parsed as ints and stored
    		// as ports, fields 0 to 3 and 8 to 10 are only logged, and field 11 holds the case
    		// URLs.
    		String[] sArray = message.split("#");
    		try{
    			//消息服务MESSAGEQ
    			putPrefString("mMSGServerIP", AppUtils.localServerIp);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "消息服务器外网IP:"+sArray[0]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "消息服务器内网IP:"+sArray[1]);
    			//转发服务TRANSPORTMSG
    			putPrefString("mServerIP", AppUtils.localServerIp);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "#转发服务器外网IP:"+sArray[2]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发服务器内网IP:"+sArray[3]);
    			//消息端口
				putPrefInt("mMSGSendPort", Integer.parseInt(sArray[4]));
				AppUtils.getInstance();
				AppUtils.logDebug("mGetIpAndPort", "消息端口:"+sArray[4]);
				//上传转发端口
				putPrefInt("mVideoRecPort",  Integer.parseInt(sArray[5]));
				putPrefInt("mVoiceSendPort",  Integer.parseInt(sArray[6]));
				putPrefInt("mPhotoSendPort",  Integer.parseInt(sArray[7]));
				AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发上传视频端口:"+sArray[5]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发上传音频端口:"+sArray[6]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发上传图片端口:"+sArray[7]);
    			//下载转发端口
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发下载视频端口:"+sArray[8]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发下载音频端口:"+sArray[9]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "转发下载图片端口:"+sArray[10]);
    			//拓展字段
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "扩展字段:"+sArray[11]);
    			// Field 11 must hold two "*"-separated URL prefixes; with only one, the read of
    			// index 1 throws and the method returns -1.
    			String[] caseUrls = sArray[11].split("\\*");
    			
    			AppUtils.getInstance();
    			String phone = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");

    			// The stored phone number is appended to each prefix, so "u1*u2" with phone
    			// "5551234" gives "u15551234" and "u25551234"; CaseNumThread is later given the
    			// first.
    			AppUtils.caseStatusUrl = caseUrls[0]+phone;
    			AppUtils.caseCancelUrl = caseUrls[1]+phone;
    			
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "案件数:"+caseUrls[0]);
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "案件取消:"+caseUrls[1]); 
    			
    		}
    		catch(NumberFormatException ex){
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "data error :" + ex.toString());
    			return -1;//登陆失败
    		}
    		catch(NullPointerException ex){
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "data error :" + ex.toString());
    			return -1;//登陆失败
    		}
    		catch(ArrayIndexOutOfBoundsException ex){
    			AppUtils.getInstance();
    			AppUtils.logDebug("mGetIpAndPort", "data error :" + ex.toString());
    			return -1;//登陆失败
    		}
    		
    		//是否有需要处理的数据
    		if(message.endsWith("#1#")){
    			return 1;//有数据处理
    		}else {
				return 0;//没有数据处理
    		}

		}
	}
	
	private void showConfirmDialog(String title, String message) {
        // Messages built in this class never set what, so removeMessages(0) drops any still
        // pending from here before the new one is queued to arrive 2800 ms later.
        Message msg = new Message();
    	msg.arg1 = 22;
    	handler.removeMessages(0);
	    // 在指定的延时过后，向消息队列中加入消息
		handler.sendMessageDelayed(msg, 2800L);
		
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton("确定", new HomeConnectConfirmListener(UI_Home.this));
		builder.setNegativeButton("取消", new HomeConnectCancelListener(UI_Home.this));
		// The dialog is kept in alertDialog so handleDialingResult can dismiss it once the server
		// list comes back.
		alertDialog = builder.create();	
		alertDialog.show();
	}
	
	/**
	 * These static setters let the listener classes clear a field after they have closed the
	 * dialog themselves.
	 */
	static void clearRegDialog(UI_Home home) {
		home.regDialog = null;
	}
	
    static void clearAlertDialog(UI_Home home) {
    	home.alertDialog = null;
    }
    
    
    static void clearProgressDialog(UI_Home home) {
    	home.progressDialog = null;
    }
	
	/**
	 * Returns false for null, text shorter than 5 characters, or an entry whose name bracket has
	 * no IP bracket or whose port is not in angle brackets; only the first entry's IP and port are
	 * copied into the AppUtils statics.
	 */
	private static boolean parseServerList(String serverList) {
		// 解析用户列表数据信息
    	//[D][I]<P>[Dt][I]<P[D][I]<P>				
    	if(serverList == null){
    		return false;
    	}
    	
    	if(serverList.length() < 5){
    	return false;
    	}
			
		// The first three characters are skipped as a header, so "XYZ[A][host]<9000>" leaves
		// "[A][host]<9000>" to parse.
		String temp = serverList.substring(3, serverList.length());
	
		int iStartC = 0;
		int iEndC = 0;
	
		int iStartI = 0;
		int iEndI = 0;
		String strC = "";
		String strI = "";
		String strP = "";
		int port = 0;
		int comNum = 0;
		boolean serverSaved = false;
		// In that example the name is "A", the IP "host" and the port 9000; temp is then cut to
		// "<9000>", the next search finds no "[", and the loop breaks and returns true. Text with
		// no "[" at all also returns true without setting anything.
		while (temp.length() > 0) {
			// 获取第一个字段
			iStartC = temp.indexOf("[");
			iEndC = temp.indexOf("]", iStartC);
			if (iStartC == -1 || iEndC <= iStartC) {
				break;
			}
			strC = temp.substring(iStartC + 1, iEndC);
			AppUtils.getInstance();
			AppUtils.logDebug("UserListThread", "C:" + strC);
	
			// 获取服务器IP
			iStartI = temp.indexOf("[", iEndC);
			iEndI = temp.indexOf("]", iStartI);
			if (iStartI == -1 || iEndI <= iStartI) {
				AppUtils.getInstance();
				AppUtils.logDebug("Info", "return false  outside");
				return false;
			}
			comNum += 1;
			AppUtils.getInstance();
			AppUtils.logDebug("Info", "comNum : " + comNum);
			strI = temp.substring(iStartI + 1, iEndI);
			AppUtils.getInstance();
			AppUtils.logDebug("UserListThread", "I:" + strI);
			// 获取服务器端口
			iStartC = temp.indexOf("<");
			iEndC = temp.indexOf(">");
			if (iStartC == -1 || iEndC <= iStartC) {
				AppUtils.getInstance();
				AppUtils.logDebug("Info", "return false  inside");
				return false;
			}
			strP = temp.substring(iStartC + 1, iEndC);
			AppUtils.getInstance();
			AppUtils.logDebug("UserListThread", "P:" + strP);
			
			try {
				// A port that is not a number leaves port at its previous value, which is 0 on the
				// first entry.
				port = Integer.valueOf(strP);
			} catch (NumberFormatException e) {
			}
			
			if(!serverSaved){//只保存第一个服务器的IP和端口
				AppUtils.localServerIp = strI;
				AppUtils.localServerPort = port;
				serverSaved = true;
			}

			AppUtils.getInstance();
			AppUtils.logDebug("Info", "cNum : " + comNum);
			// iEndI is always inside temp, so temp shrinks on every pass and the loop ends.
			if ((iEndI + 1) <= temp.length()) {
				temp = temp.substring(iEndI + 1, temp.length());
			}
		}
		AppUtils.getInstance();
		AppUtils.logDebug("Info", "return true");
		return true;
		
	}
    
	private boolean closeSocket() {
		boolean closed = false;
		this.getApplication();
		// The socket is detached from mSingleApp before it is closed; true comes back only when a
		// socket existed and close did not throw.
		Socket liveSocket = mSingleApp.getSocket();
		if(liveSocket != null){
			try {
				mSingleApp.setSocket(null);
				liveSocket.close();
				closed = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return closed;
	}
    
	private void startRegisterThread() {
		// The static running flag is set before the thread starts, so a second call while a query
		// is running does nothing.
		if (!IpPortListQueryThread.running) {
			// get device info
			TelephonyManager tm = (TelephonyManager) this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			// getDeviceId needs the phone-state permission; a null id is concatenated as the text
			// "null".
			String deviceid = tm.getDeviceId();

			AppUtils.getInstance();
			String phoneStr = AppUtils.getPrefString(
					getApplicationContext(), "PHONE_NUM", "");
			AppUtils.getInstance();
			String regStr = AppUtils.getPrefString(
					getApplicationContext(), "REG_NUM", "");

			// Example: device "D1", phone "5551234", code "987" give "D1#5551234#987#".
			String userStr = deviceid + "#" + phoneStr + "#" + regStr + "#";

			//信息注册
			IpPortListQueryThread.running = true;
			
			Thread t = new Thread(new IpPortListQueryThread(
					
					AppUtils.localServerIp,
					AppUtils.localServerPort,
					handler,
					userStr));
			t.start();
		}
    }

	private void openVideoActivity() {
    	// 跳转到视频页面
        Intent intent = new Intent();
        // Opens the video page on top of this screen.
        intent.setClass(UI_Home.this, UI_Video.class);
        startActivity(intent);
	}

	private void startSmsCountdown() {
    	AppUtils.getInstance();
        // SMS_NUM_TIME is the time a code was last requested, stored by handleRegResult; 0 means
        // none, so no countdown starts.
        long preValue=AppUtils.getPrefLong(getApplicationContext(), "SMS_NUM_TIME", (long) 0);
    	if(preValue != 0){
    		// The TimeThread running flag keeps a second timer from starting when the dialog is
    		// reopened during a countdown.
    		if(!TimeThread.running){
    			new Thread(new TimeThread(preValue, handler)).start();
    		}
    	}
	}

	protected final int getPrefInt(String key, int defValue)
	{
	    // Reads from the same "VideoPara" file that putPrefInt writes.
	    SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
	    return settings.getInt(key, defValue);
	}

	public final void handleRegResult(int response) {
		// 处理注册请求返回码
		switch (response) {
    	// Codes not listed fall to default and are ignored; several codes give the same
    	// wrong-number toast.
    	case 2:
    	case 3:
    		showToast("获取验证码失败，请检查网络是否正常");
    		return;
    	case 4:
    		// Clears the flag that marks a code request as in progress.
    		smsRequesting = false;
    		return;
    	// getCodeButton must already exist here, i.e. the registration dialog must have been
    	// built; the stored time then drives startSmsCountdown.
    	case 10:
    		//置灰验证码获取按钮   
    		getCodeButton.setEnabled(false);
    		getCodeButton.setClickable(false);
        	getCodeButton.setBackgroundResource(R.drawable.user_log_button_pressed);
    		//提示成功
    		showToast("验证码获取成功，请查收验证码短信");
    		//保存获取时间
	    	AppUtils.getInstance();
	    	AppUtils.setPrefLong(getApplicationContext(), "SMS_NUM_TIME", System.currentTimeMillis());
	    	startSmsCountdown();
    		return;
    	case 11:
    		showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
    		return;
    	case 12:
    		showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
    		return;
    	case 14:
    		showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
    		return;
    	case 17:
    		showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
    		return;
    	case 18:
    		showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
    		return;
    	default:
    		return;
    	}
	}    
	
	public final void updateGetCodeButton(int what, Object obj) {
		// 更新时间显示
		switch (what) {
		// obj is the remaining time, so 45 shows "45S"; the NullPointerException catches cover
		// ticks arriving before the registration dialog has built the button.
		case 2://表示继续倒计时
			try{
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
	        	getCodeButton.setBackgroundResource(R.drawable.user_log_button_pressed);
	        	getCodeButton.setText(obj + "S");
			}catch(NullPointerException ex){}
			
			return;
		// Ending the countdown restores the original label, click state and background.
		case 3://表示计时结束
			try{
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
	        	getCodeButton.setEnabled(true);
	        	getCodeButton.setBackgroundResource(R.drawable.ibtn_user_login);
			}catch(NullPointerException ex){}
    		return;
		case 1://表示开始倒计时
			try{
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
	        	getCodeButton.setBackgroundResource(R.drawable.user_log_button_pressed);
			}catch(NullPointerException ex){}
    		return;			
		}
	}
	
	public final void handleCaseStatus(int what, String text) {
		switch (what) {
		// Any previous dispatch dialog is dismissed first, so only one exists; the new one is
		// built but not shown here, and case 3 shows it when the first queue update arrives.
		case 1://仅保留最新的对话框
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			//弹出案件调度中
			progressDialog = new ProgressDialog(UI_Home.this);
			progressDialog.setTitle("登录");
			progressDialog.setMessage("案件调度中，请稍候...");
    		progressDialog.setCancelable(false);
    		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new HomeCancelDispatchListener(UI_Home.this));
    		
			break;
		case 2://关闭调度对话框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			break;
		case 3://更新排队信息,拆解第2和第3个字段
    		// The update is "*"-separated with position at index 1 and wait at index 2: "Q*3*5"
    		// reads as third in line with a five-minute wait. Fewer fields throw.
    		String[] userData = text.trim().split("\\*");
    		
    		if (progressDialog != null) {
	        	progressDialog.setMessage("您当前排在第" + userData[1] + "位，预计等待时间为" + userData[2] + "分钟，请稍后……");
	        	progressDialog.show();
    		}
    		
			break;
		case 4://案件调度成功
    		// The trimmed dispatch text is stored through handleCaseNotice before the video page
    		// opens, so the case and device ids are in preferences first.
    		handleCaseNotice(text.trim());
    		// 跳转到视频页面
    		openVideoActivity();
			break;
		case 5://案件调度失败
			showToast("案件调度异常");
			break;
		}
	}
	
	public final void confirmGpsPermission(String title, String message) {
		// The permission prompt appears only while GPS_STATE is false; accepting it goes through
		// HomeGpsEnableListener.
		boolean gpsstate = AppUtils.getInstance().getPrefBoolean(this,"GPS_STATE",false);
		if(!gpsstate){
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton("同意", new HomeGpsEnableListener(UI_Home.this));
			builder.setNegativeButton("拒绝", new HomeDismissListener(UI_Home.this));
			builder.create().show();	
		}
	}
	
	/**
	 * Most codes only show a toast; codes 8, 9 and 11 drive the progress dialog and code 10 opens
	 * the video page.
	 */
	public final void handleNetworkStatus(int what) {
	    // 处理网络异常
		switch (what) {
    	case 1:
    	case 35:
    	case 36:
    	case 37:
			showToast("网络连接失败，请确认手机网络是否正常");
    		return;
		case 2:
			showToast("系统连接失败，我司理赔人员将马上与您取得联系，请稍后…");
    		return;
		case 34:		
			showToast("手机的案件号不存在！");		
    		return;
		case 38:		
			showToast("手机的案件号不存在！");		
    		return;
		case 39:		
			showToast("手机的案件号不存在！");		
    		return;
		case 44:		
			showToast("手机的案件号不存在！");		
    		return;
		case 45:
			showToast("核损员繁忙，请稍后");
    		return;
		case 8:
			// A new dialog is assigned to progressDialog and shown; code 9 later dismisses it.
			progressDialog = new ProgressDialog(this);        
            progressDialog.setTitle("登录");
            progressDialog.setMessage("系统连接中，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new HomeProgressCloseListener(UI_Home.this));
        	progressDialog.show();
    		return;
    	case 9:
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    		return;
    	case 10:
    		Intent intent = new Intent();
        	intent.setClass(this, com.pelderio.smartvideophone.UI_Video.class);
        	startActivity(intent);
    		return;
		case 11:
    		if (progressDialog != null) {
	        	progressDialog.setMessage("案件调度中，请稍候...");
    		}
			break;
		default:
			return;
		}
	}
	
	public final void handleServerResponse(int arg, String text) {
		switch (arg) {
		case 1:
			// ProgressDialog.show creates and displays the dialog in one call; code 6 dismisses
			// it.
			progressDialog = ProgressDialog.show(UI_Home.this, "登录", "连接服务器");
			return;
		case 6:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			return;
		case 2:// 成功响应
			
			// 处理服务器返回信息
			int firstConnect = parseServerConfig(text);
			
			if(firstConnect == 0){//没有数据处理
				// The running flag is set before the thread starts, the same guard pattern
				// startRegisterThread uses.
				CaseNumThread.running = true;
				Thread t = new Thread(new CaseNumThread(
						AppUtils.caseStatusUrl,
						handler));
				t.start();
			}else if(firstConnect == 1){
				// 跳转到视频页面
				openVideoActivity();//视频页面
			}
			
			return;
		case 3:
			showToast("您目前没有需要处理的案件");
			return;
		case 4:
	    	showToast("服务器不存在");
			return;
    	case 5:
    		showToast("网络超时");
    		return;
		default:
			return;
		}
	}
	
	protected final void putPrefString(String key, String value)
	{
	    SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
	    // commit() writes synchronously, so a value is readable right after this returns.
	    settings.edit().putString(key, value).commit();
	}
    
	protected final String getPrefString(String key, String defValue)
	{
	    SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
	    return settings.getString(key, defValue);
	}
    
	/**
	 * Cleared by handleRegResult code 4.
	 */
	public boolean smsRequesting = false;//验证码处理正在进行
	public final String smsNumTimeKey = "SMS_NUM_TIME";
    /**
     * Only code 5 changes state; every other code shows a toast or is ignored.
     */
    public final void handleVerifyResult(int response) {
		// 处理请求注册返回码
		switch (response) {
		case 1:
			showToast("获取验证码失败，请检查网络是否正常");
			return;
		case 2:
			showToast("验证失败，请检查网络是否正常");
			return;
		case 3:
			showToast("验证码获取成功，请查收验证码短信");
			return;
		case 4:
    		showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
			return;
		case 6:
    		showToast("验证失败，请检查手机号和验证码是否正确");
			return;
		case 5:
			// The saved credentials are the phone and code taken from the launch link in onCreate;
			// IDE_NUM is stored empty and IDE_TIME as 0.
			String phonenum = phoneNum;			
			String regCode = regNum;
			String ideNum = "";		
			AppUtils.getInstance();
			AppUtils.logDebug("UserReg",phonenum+":"+regCode+":"+ideNum+":"+0);
			AppUtils.getInstance();
			AppUtils.setPrefString(getApplicationContext(), "PHONE_NUM",phonenum);
			AppUtils.getInstance();
			AppUtils.setPrefString(getApplicationContext(), "REG_NUM",regCode);
			AppUtils.getInstance();
			AppUtils.setPrefString(getApplicationContext(), "IDE_NUM",ideNum);
			AppUtils.getInstance();
			AppUtils.setPrefLong(getApplicationContext(), "IDE_TIME",0L);
			showToast("验证成功");
			// The registration dialog is closed before the server list query starts.
			if (regDialog != null) {
				regDialog.dismiss();
				regDialog = null;
			}
            startRegisterThread();

			return;
		default:
			return;
		}
	}
    
    public final void handleLoginStatus(int what, String text) {
		switch (what) {
		case 1:
    		progressDialog = new ProgressDialog(UI_Home.this);
            progressDialog.setTitle("登录");
            progressDialog.setMessage("系统连接中，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.show();
			break;
		case 2:			
		case 3:
			showToast("验证失败，请检查网络是否正常");
			break;
		case 4:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			break;
		case 11:		
		case 12:			
		case 14:
            showToast("验证失败，请检查手机号和验证码是否正确");
			break;
		case 10:
			// Only a successful parse persists the first server as DXIP and DXPORT; the connect
			// thread starts either way, with whatever address the statics hold.
			if(parseServerList(text)){
				SharedPreferences setting = getSharedPreferences("VideoPara", MODE_PRIVATE);
				setting.edit().putString("DXIP", AppUtils.localServerIp).commit();
				setting.edit().putString("DXPORT", AppUtils.localServerPort+"").commit();
				AppUtils.getInstance();
	    		AppUtils.logDebug("HomeUI", AppUtils.localServerIp + "-" + AppUtils.localServerPort);
			}
			new Thread(new HomeConnectThread(
					UI_Home.this, 
					AppUtils.localServerIp, 
					AppUtils.localServerPort,
					deviceKey +"#" + phoneNum + "#" + regNum+ "#")).start();
            break;
		default:
			break;
		}
	}
    
	public final void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posts at once with arg1 20 and the given index in arg2.
	 */
	public final void sendStatusMessage(int index) {
		Message actionMessage = new Message();
		actionMessage.arg1 = 20;
		actionMessage.arg2 = index;
		handler.sendMessage(actionMessage);
	}
	
	public final void handleDialingResult(int what, String text) {
		switch (what) {
		// Codes 4 and 10 both close the connect prompt and start the server list query; code 10
		// first stores the first server from the returned list.
		case 4:
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
            startRegisterThread();
            break;
		case 10://成功响应
			if(parseServerList(text)){
				SharedPreferences setting = getSharedPreferences("VideoPara", MODE_PRIVATE);
				setting.edit().putString("DXIP", AppUtils.localServerIp).commit();
				setting.edit().putString("DXPORT", AppUtils.localServerPort+"").commit();
				AppUtils.getInstance();
	    		AppUtils.logDebug("HomeUI", AppUtils.localServerIp + "-" + AppUtils.localServerPort);
			}
			
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			startRegisterThread();
            break;
		default:
			break;
		}
	}
	
	public final void openCheckInPage() {		
	   	AppUtils.getInstance();
	    // The check-in page needs a stored phone number; without one only a toast appears.
	    String phoneStr = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");//PHONE_NUM
	    if(phoneStr.equals("")){
	       	showToast("请先登录");
	    }else{
			//拼接网络地址，参数为手机号

	    	VideoParaStore vps = new VideoParaStore(getApplicationContext());
    		String urlIp = vps.getString("HK_URL_IP", AppUtils.urlIp);
    		int urlPort = vps.getInt("HK_URL_PORT", AppUtils.urlPort);
    		// The "ip" and "port" placeholders in the template are replaced by the stored
    		// HK_URL_IP and HK_URL_PORT, and the phone number is appended as the mobile parameter.
    		String url = "http://ip:port/TBserver/try.jsp?mobile=".replace("ip", urlIp).replace("port", urlPort+"");
	       	Intent intent = new Intent();
	        intent.setClass(UI_Home.this, com.pelderio.smartvideophone.UI_WebInfo.class);
	        intent.putExtra("WEB_URL", url+phoneStr);
	        intent.putExtra("WEB_TITLE", "手机签到");
			startActivity(intent);
	    }
	}

	public final void handleUpdateStatus(int what, String text) {
		switch (what) {
		// Codes 13 and 2 give the same no-SD-card toast.
		case 13:
    		showToast("更新失败，无SD卡");
			break;
		case 2:   		
			showToast("更新失败，无SD卡");
			break;
		case 14:
			showToast("文件存储失败，内存不足或异常");
			break;
		case 10:
			progressDialog = ProgressDialog.show(UI_Home.this, "提示", "下载中，请稍后……");
			break;
		case 11:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			break;
		case 12:
			showToast("更新失败");
			break;
		case 15:
			showToast("下载安装失败");
			break;
		case 4:
			// text is the downloaded package path; the installer is opened with the
			// package-archive MIME type only when the file exists.
			File file = new File(text);
	        if(file.exists()){
	        	Uri uri = Uri.fromFile(file);
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	        	intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        	startActivity(intent);
	        }
	        //text是已经下载的文件路径
			break;
		case 1:
			//弹出更新信息
	    	showUpdateDialog("提示",text);
	    	
			break;
		case 3:
			showToast("更新失败");//版本更新失败
			break;
		default:
			break;
		}


	}

	public final void openMallPage() {
       	Intent intent = new Intent();
        intent.setClass(UI_Home.this, com.pelderio.smartvideophone.UI_WebInfo.class);
        // Opens the mall page in the in-app web view with a fixed address and title.
        intent.putExtra("WEB_URL", "http://www.mall.example/");
        intent.putExtra("WEB_TITLE", "在线商城");
		startActivity(intent);
	}

	public final void showRegisterDialog() {
    	AppUtils.getInstance();
    	String phoneNum=AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM","");
    	AppUtils.getInstance();
    	String regNum=AppUtils.getPrefString(getApplicationContext(), "REG_NUM","");
    	// A blank stored phone or code opens the registration dialog; otherwise the connect prompt
    	// is shown.
    	if(phoneNum.trim().equals("") || regNum.trim().equals("")){			
			//如果没有手机号码，要显示手机号码输入框
            regDialog = new Dialog(UI_Home.this, R.style.MyDialog);
        	regDialog.setCancelable(true);
            // The dialog is shown before its window content is set, and the views are looked up
            // only after setContentView, which is the order these lookups need.
            regDialog.show();
            regDialog.getWindow().setContentView(R.layout.ui_user_reg_dlg);   
            

	        SharedPreferences setting = getSharedPreferences("VideoPara", MODE_PRIVATE);
        	AppUtils.getInstance();
        	// Reloads the dispatcher address into the AppUtils statics so the query started after
        	// verification uses the stored value.
        	AppUtils.localServerIp = setting.getString("DXIP", AppUtils.getDispatchServerIp());
        	AppUtils.getInstance();
        	AppUtils.logDebug("DXIP",AppUtils.localServerIp);
        	AppUtils.getInstance();
        	AppUtils.localServerPort = Integer.valueOf(setting.getString("DXPORT", AppUtils.getDispatchServerPort()+""));
        	AppUtils.getInstance();
        	AppUtils.logDebug("DXPORT",AppUtils.localServerPort+"");
	        
        	getCodeButton = (Button) regDialog.findViewById(R.id.imageButton_getnum);
        	okButton = (Button) regDialog.findViewById(R.id.imageButton_ok);
        	cancelButton = (Button) regDialog.findViewById(R.id.imageButton_cancel);
        	closeButton = (Button) regDialog.findViewById(R.id.button_close);
        	phoneNumEdit = (EditText) regDialog.findViewById(R.id.editText_phonenum);
        	regNumEdit = (EditText) regDialog.findViewById(R.id.editText_regnum);
        	getCodeButton.setOnClickListener(new HomeGetCodeListener(UI_Home.this));
        	okButton.setOnClickListener(new HomeVerifyListener(UI_Home.this));
        	cancelButton.setOnClickListener(new HomeCloseDialogListener(UI_Home.this));
        	closeButton.setOnClickListener(new HomeCloseDialogListener(UI_Home.this));

            AppUtils.getInstance();
            String phoneStr = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");//PHONE_NUM
            phoneNumEdit.setText(phoneStr);
            
            // Resumes the code-request countdown if one was started earlier and is not already
            // running.
            startSmsCountdown();
            
    	}else{//已登记则弹出请求案件对话框提醒用户
			showConfirmDialog("提示", "您将尝试与专员在线连接，为了更好的协助处理案件，手机摄像功能将被启动！");
    	}
	}

	public final void openReportPage() {
		// Opens the report page.
		Intent intent = new Intent();
        intent.setClass(UI_Home.this, com.pelderio.smartvideophone.UI_User_Report.class);
		startActivity(intent);
	}

	public final void openSettingPage() {
		// Opens the settings page.
		Intent intent = new Intent();
        intent.setClass(UI_Home.this, com.pelderio.smartvideophone.UI_User_Set.class);
		startActivity(intent);
	}

    public final void openBillPage() {
       	// Opens the case list page.
       	Intent intent = new Intent();
        intent.setClass(UI_Home.this, com.pelderio.smartvideophone.UI_User_Bill.class);
		startActivity(intent);
	}

	/**
    * 重写此方法，拦截退出
    */
    @Override
    public void onBackPressed()
    {
        // Back asks before leaving; the exit itself is left to ExitConfirmListener.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage("确定要退出本程序吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new ExitConfirmListener(UI_Home.this));
        builder.setNegativeButton("取消", new HomeDismissListener(UI_Home.this));
        builder.create().show();
	}
    
	@Override
    protected void onDestroy()
    {
    	// Stops the code-request timer so it does not keep sending ticks after the screen is gone.
    	TimeThread.stopTimer();
        super.onDestroy();

    }
	
    @Override
    protected void onResume()
    {
		
		//清除残余的案件号链接
		closeSocket();
		
    	// The timer is stopped here too; showRegisterDialog below can start it again through
    	// startSmsCountdown.
    	TimeThread.stopTimer();
		AppUtils.getInstance();
		AppUtils.logDebug("HomeUI", "onResume");
    	if(needRegister){
    		needRegister = false;
    		showRegisterDialog();
    	}
    	
    	// The DAO is closed right after counting unread push messages, so it is not held open
    	// between resumes.
    	PushMessageDao pmd=new PushMessageDao(this.getApplicationContext());
    	pmd.countUnread();
    	pmd.close();
    	super.onResume();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
}
