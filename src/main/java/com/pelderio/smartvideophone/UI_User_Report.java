/*
 * Runs the one-key report screen: before sending, it checks that a phone number and registration
 * code are stored, that GPS use was agreed, that a car number was typed and what network is
 * active, then sends the report as an HTTP GET on a background thread. A missing registration
 * opens a dialog whose buttons request an SMS code and verify it. The public callbacks
 * handleSmsResult, handleVerifyResult, showVerifyError, handleReportResult and updateGetNumButton
 * turn result codes into toasts, progress dialogs, button states and stored values. State is
 * shared through AppUtils preferences (PHONE_NUM, REG_NUM, USER_REPORT, SMS_NUM_TIME), the
 * "VideoPara" preferences (DXIP, DXPORT) and the static AppUtils.localServerIp/localServerPort.
 * The SMS countdown thread and the location client are started on demand and stopped in onDestroy.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelderio.smartvideophone.network.HttpFetchThread;
import com.pelderio.smartvideophone.network.TimeThread;
import com.pelderio.smartvideophone.network.VideoParaStore;
import com.pelderio.smartvideophone.views.AlertDialogBuilder;

import java.net.URLEncoder;

/**
 * 一键报案接口
 */

public class UI_User_Report extends Activity {

    private Button okButton;
    private Button cancelButton;
    /**
     * Built only when submitReport opens the registration dialog; until then it is null, which
     * updateGetNumButton tolerates.
     */
    private Button getNumButton;
    private Button closeButton;
    EditText phoneNumInput;
    EditText regNumInput;
    /**
     * Set while the registration dialog is open and cleared after a successful verification, so
     * showVerifyError dismisses it only once.
     */
    Dialog regDialog = null;

    public Button submitButton;

    public EditText carNumInput;

    public LocationClient locClient = null;
    /**
     * Created with the activity at field initialisation so startLocation can register it whenever
     * GPS is enabled.
     */
    public ReportLocationListener locListener = new ReportLocationListener(this);
    /**
     * Shared by the report flow and the verification flow; each dismiss path nulls it so a later
     * dismiss is skipped.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Receives messages from sendHandlerMessage and is the handler passed to TimeThread for the
     * SMS countdown.
     */
    ReportHandler handler = new ReportHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, otherwise Android throws when the
        // feature is requested afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_user_report);

        submitButton = (Button) findViewById(R.id.button_submit);
        carNumInput = (EditText) findViewById(R.id.editText_carnum);
        submitButton.setOnClickListener(new ReportActionListener(this));
        // Location is started here only if GPS use was agreed earlier; otherwise no LocationClient
        // exists until startLocation is called.
        if (AppUtils.getInstance().getPrefBoolean(this, "GPS_STATE", false)) {
            startLocation();
        }

        TextView tv = (TextView) findViewById(R.id.txt);
        tv.setText("一键报案");
        Button leftBtn = (Button) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new ReportBackListener(this));
    }

    /**
     * Read by showVerifyError and handleVerifyResult when saving credentials and building the
     * connect string.
     */
    String phoneNum;
    String regNum;
    /**
     * Starts as "0,0"; submitReport passes whatever value it holds at that moment straight into
     * the report URL.
     */
    String gpsCoords = "0,0";

    /**
     * Returns the installed package's version name, or "" when it is null or empty; on any lookup
     * exception it logs and returns the initial "".
     */
    static public String getAppVersionName(Context context) {

        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            AppUtils.getInstance().logDebug("VersionInfo", "Exception" + e);
        }
        return versionName;
    }

    // 解析服务器列表，格式为 [名称][IP]<端口>，只保存第一个服务器
    static boolean parseServerList(String serverList) {
        int start = 0;
        boolean parseOk = false;
        // Null input or text shorter than five characters returns false without touching the
        // stored server.
        if (serverList != null && serverList.length() >= 5) {
            parseOk = true;
            serverList = serverList.substring(3, serverList.length());
            boolean firstSaved = false;
            int serverCount = 0;
            // Each pass drops everything up to the end of the IP bracket, so the text shrinks and
            // the loop always ends.
            while (serverList.length() > 0) {
                start = serverList.indexOf("[");
                int end = serverList.indexOf("]", start);
                // No further "[name]" pair ends the loop normally, keeping the current parse
                // result.
                if (start != -1 && end > start) {
                    String serverName = serverList.substring(start + 1, end);
                    AppUtils.getInstance().logDebug("UserListThread", "C:" + serverName);
                    int ipStart = serverList.indexOf("[", end);
                    int ipEnd = serverList.indexOf("]", ipStart);
                    // A name without a following "[ip]" marks the whole list as failed.
                    if (ipStart == -1 || ipEnd <= ipStart) {
                        AppUtils.getInstance().logDebug("Info", "return false  outside");
                        parseOk = false;
                        break;
                    }

                    serverCount++;
                    AppUtils.getInstance().logDebug("Info", "comNum : " + serverCount);
                    String ip = serverList.substring(ipStart + 1, ipEnd);
                    AppUtils.getInstance().logDebug("UserListThread", "I:" + ip);

                    // The port is taken from the first "<...>" pair found anywhere in the
                    // remaining text, not searched from after the IP.
                    start = serverList.indexOf("<");
                    end = serverList.indexOf(">");
                    if (start == -1 || end <= start) {
                        AppUtils.getInstance().logDebug("Info", "return false  inside");
                        parseOk = false;
                        break;
                    }

                    String portText = serverList.substring(start + 1, end);
                    AppUtils.getInstance().logDebug("UserListThread", "P:" + portText);
                    int port = 0;
                    try {
                        // A port that is not a number leaves the value at 0 instead of failing the
                        // parse.
                        port = Integer.valueOf(portText);
                    } catch (NumberFormatException e) {
                    }


                    // Only the first well-formed entry is stored; later entries are only counted
                    // and logged.
                    if (!firstSaved) {
                        AppUtils.localServerIp = ip;
                        AppUtils.localServerPort = port;
                        firstSaved = true;
                    }

                    AppUtils.getInstance().logDebug("Info", "cNum : " + serverCount);
                    if (ipEnd + 1 <= serverList.length()) {
                        serverList = serverList.substring(ipEnd + 1, serverList.length());
                    }
                } else {
                    break;
                }
            }

            if (parseOk) {
                AppUtils.getInstance().logDebug("Info", "return true");
            }
        }

        return parseOk;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public final String smsNumTimeKey = "SMS_NUM_TIME";

    /**
     * Restarts the countdown after a return to the screen: the stored time of the last SMS request
     * is handed to TimeThread, and nothing starts if no request was stored or a timer is already
     * running.
     */
    private void startSmsTimer() {
        long lastSmsTime = AppUtils.getInstance().getPrefLong(getApplicationContext(), smsNumTimeKey, 0L);
        if (lastSmsTime != 0 && !TimeThread.running) {
            new Thread(new TimeThread(lastSmsTime, handler)).start();
        }
    }

    protected final int getPrefInt(String key, int defValue) {
        SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    /**
     * Checks in order: the 60 s limit since the last successful report, stored registration, GPS
     * consent, a non-empty car number, then the network type; only the last step sends.
     */
    public final void submitReport() {
        final long lastReportTime = AppUtils.getInstance().getPrefLong(
                getApplicationContext(), "USER_REPORT", 0L);

        // USER_REPORT is written only when the server confirms success, so this blocks a repeat
        // within 60000 ms of that confirmation.
        if (System.currentTimeMillis() - lastReportTime < 60000L) {
            showToast("一键报案已成功，请稍后再试");
        } else {
            final String phoneNum = AppUtils.getInstance().getPrefString(
                    getApplicationContext(),
                    "PHONE_NUM", "");
            final String regNum = AppUtils.getInstance().getPrefString(
                    getApplicationContext(), "REG_NUM",
                    "");

            // Whitespace-only values count as missing and send the user to registration instead of
            // reporting.
            if (phoneNum.trim().equals("") || regNum.trim().equals("")) {
                regDialog = new Dialog(this, R.style.MyDialog);
                regDialog.setCancelable(true);
                //设置布局
                regDialog.show(); //显示对话框
                regDialog.getWindow().setContentView(R.layout.ui_user_reg_dlg);
                SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
                AppUtils.localServerIp = settings.getString("DXIP", AppUtils.getInstance().getDispatchServerIp());
                AppUtils.getInstance().logDebug("DXIP", AppUtils.localServerIp);
                // DXPORT is stored as text; a stored value that is not a number makes
                // Integer.valueOf throw here.
                AppUtils.localServerPort = Integer.valueOf(settings.getString("DXPORT", "" + AppUtils.getInstance().getDispatchServerPort()));
                AppUtils.getInstance().logDebug("DXPORT", "" + AppUtils.localServerPort);
                getNumButton = (Button) regDialog.findViewById(R.id.imageButton_getnum);
                okButton = (Button) regDialog.findViewById(R.id.imageButton_ok);
                cancelButton = (Button) regDialog.findViewById(R.id.imageButton_cancel);
                closeButton = (Button) regDialog.findViewById(R.id.button_close);
                phoneNumInput = (EditText) regDialog.findViewById(R.id.editText_phonenum);
                regNumInput = (EditText) regDialog.findViewById(R.id.editText_regnum);

                getNumButton.setOnClickListener(new PhoneRegisterClickListener(this));
                okButton.setOnClickListener(new ReportRegisterListener(this));
                cancelButton.setOnClickListener(new ReportDialogDismissListener(this));
                closeButton.setOnClickListener(new ReportDialogDismissListener(this));

                phoneNumInput.setText(AppUtils.getInstance().getPrefString(getApplicationContext(), "PHONE_NUM", ""));
                // Resumes any SMS countdown still in progress so the get-code button shows its
                // remaining time.
                startSmsTimer();
            } else {
                if (!AppUtils.getInstance().getPrefBoolean(this, "GPS_STATE", false)) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                    alertDialogBuilder.setMessage("使用本软件需要开启GPS，是否同意");
                    alertDialogBuilder.setTitle("提示");
                    alertDialogBuilder.setPositiveButton("同意", new GpsEnableDialogListener(this));
                    alertDialogBuilder.setNegativeButton("拒绝", new ReportDismissListener(this));
                    alertDialogBuilder.create().show();
                } else {
                    // NOTE: 这里对输入车牌号做个简单的是否为空验证
                    final String carNum = carNumInput.getText().toString();
                    if (carNum.isEmpty()) {
                        showToast("请正确输入车牌号");
                    } else {
                        final Context context = getApplicationContext();
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                        // -1 means no active network, background data off, or a type not matched
                        // below; such cases send without asking.
                        int networkType = -1;
                        if (networkInfo != null && connManager.getBackgroundDataSetting()) {
                            int type = networkInfo.getType();
                            int subType = networkInfo.getSubtype();
                            if (type == ConnectivityManager.TYPE_WIFI) {
                                networkType = 2;
                            } else if (type == ConnectivityManager.TYPE_MOBILE
                                    && subType == TelephonyManager.NETWORK_TYPE_UMTS && !telManager.isNetworkRoaming()) {
                                networkType = 1; // 3G
                            } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE
                                    || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
                                networkType = 0; // 2G
                            }
                        }
                        // Only on 2G does the user confirm first; the dialog listeners handle
                        // sending or cancelling.
                        if (networkType == 0) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                            alertDialogBuilder.setMessage("您手机网络为2G信号，是否继续使用一键报案？");
                            alertDialogBuilder.setTitle("提示");
                            alertDialogBuilder.setPositiveButton("确定", new ReportSendDialogListener(this));
                            alertDialogBuilder.setNegativeButton("取消", new ReportCancelDialogListener(this));
                            alertDialogBuilder.create().show();
                        } else {
                            sendReportRequest(carNum, gpsCoords);
                        }
                    }
                }
            }
        }
    }

    /**
     * arg1 is fixed at 20 and arg2 carries the caller's action, both delivered to the activity's
     * shared handler.
     */
    public final void sendHandlerMessage(int action) {
        Message msg = new Message();
        msg.arg1 = 20;
        msg.arg2 = action;
        handler.sendMessage(msg);
    }

    /**
     * type 1 disables the button, 2 disables it and shows the countdown number with an "S" suffix,
     * 3 restores it; if the dialog was never built the button is null and the call does nothing.
     */
    public final void updateGetNumButton(int type, Object text) {
        switch (type) {
            case 3: {
                try {

                    getNumButton.setText("获取验证码");
                    getNumButton.setClickable(true);
                    getNumButton.setEnabled(true);
                    getNumButton.setBackgroundResource(R.drawable.ibtn_user_login);
                } catch (NullPointerException e) {
                }
            }
            break;
            case 1: {
                try {
                    getNumButton.setEnabled(false);
                    getNumButton.setClickable(false);
                    getNumButton.setBackgroundResource(R.drawable.user_log_button_pressed);
                } catch (NullPointerException e) {
                }
            }
            break;
            case 2: {
                try {
                    getNumButton.setEnabled(false);
                    getNumButton.setClickable(false);
                    getNumButton.setBackgroundResource(R.drawable.user_log_button_pressed);
                    getNumButton.setText(text + "S");
                } catch (NullPointerException e) {
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * result 1 opens the progress dialog, 2 closes it, and 3 interprets the server reply text.
     */
    public final void handleReportResult(int result, String reportReturnMsg) {
        if (result == 1) {
            progressDialog = ProgressDialog.show(this, "报案", "正在报案中");
        } else if (result == 2) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else if (result == 3) {
            // Replies "0" to "7" map to err 2 to 9; any other text, including null, stays 0 and
            // gives the generic failure toast.
            int err = 0;
            if ("0".equals(reportReturnMsg)) {
                err = 2;
            } else if ("1".equals(reportReturnMsg)) {
                err = 3;
            } else if ("2".equals(reportReturnMsg)) {
                err = 4;
            } else if ("3".equals(reportReturnMsg)) {
                err = 5;
            } else if ("4".equals(reportReturnMsg)) {
                err = 6;
            } else if ("5".equals(reportReturnMsg)) {
                err = 7;
            } else if ("6".equals(reportReturnMsg)) {
                err = 8;
            } else if ("7".equals(reportReturnMsg)) {
                err = 9;
            }

            switch (err) {
                case 0:
                    showToast("一键报案失败");
                    break;
                case 2:
                    showToast("您的报案请求处理失败");
                    break;
                // Reply "1" is the only success: it starts the 60 s limit, sets
                // UI_Home.needRegister and closes the screen.
                case 3: {
                    AppUtils.getInstance().setPrefLong(getApplicationContext(), "USER_REPORT", System.currentTimeMillis());
                    showToast("您的报案请求已发送成功，示例公司工作人员将会和您联系");
                    UI_Home.needRegister = true;
                    finish();
                }
                break;
                case 4:
                    showToast("您的报案请求处理失败，失败原因车牌号为空");
                    break;
                case 5:
                    showToast("您的报案请求处理失败，失败原因GPS为空");
                    break;
                case 6:
                    showToast("您的报案请求处理失败，失败原因手机号为空");
                    break;
                case 7:
                    showToast("您的报案请求处理失败，失败原因一键报案时间限制为8:30-17:00");
                    break;
                case 8:
                    showToast("您的报案请求处理失败，失败原因该手机1小时内已存在报案转到查勘界面");
                    break;
                case 9:
                    showToast("您的报案请求处理失败，失败原因用户注册未验证通过，暂不支持一键报案");
                    break;
            }
        }
    }

    public final void showToast(String info) {
        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
    }


    /**
     * The phone number comes from stored preferences, not from the field, and the host and port
     * come from VideoParaStore with AppUtils defaults.
     */
    public final void sendReportRequest(String carNum, String gpsCoords) {
        String phoneNum = AppUtils.getInstance().getPrefString(getApplicationContext(), "PHONE_NUM", "");
        String reportUrl = "http://IP:PORT/TBserver/AKeyToReport?carno=X&gps=X&mobile=X";
        VideoParaStore store = new VideoParaStore(getApplicationContext());
        String cloudHkIp = store.getString("HK_URL_IP", AppUtils.urlIp);
        int cloudHkPort = store.getInt("HK_URL_PORT", AppUtils.urlPort);
        // Only the car number is URL-encoded; the GPS text and phone number are inserted as they
        // are.
        reportUrl = reportUrl.replace("IP", cloudHkIp).replace("PORT", "" + cloudHkPort).replace("carno=X", "carno=" + URLEncoder.encode(carNum))
                .replace("gps=X", "gps=" + gpsCoords).replace("mobile=X", "mobile=" + phoneNum);
        // This request gets its own new ReportHandler, not the activity's handler field.
        new Thread(new HttpFetchThread(reportUrl, new ReportHandler(this))).start();
    }

    /**
     * Each call builds a new LocationClient, registers the shared listener, asks for GCJ-02
     * coordinates and then requests a fix.
     */
    public final void startLocation() {
        locClient = new LocationClient(getApplicationContext());
        locClient.registerLocationListener(locListener);    //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);

        option.setAddrType("all");

        option.setCoorType("gcj02");    //设置返回经纬度坐标类型

        option.b();

        option.f();

        option.d();

        option.c();

        option.e();

        locClient.setLocOption(option);

        if (!locClient.isStarted()) { // 如果locClient没启动
            locClient.start();            //启动locClient
        }

        // A client that failed to start only logs; no location is requested and gpsCoords keeps
        // its current value.
        if (locClient != null && locClient.isStarted()) {
            locClient.requestLocation();        //请求地址信息(定位信息)
        } else {
            AppUtils.getInstance().logDebug("LocSDK3", "locClient is null or not started");
        }
    }

    /**
     * Codes 1 to 4 and 6 only show a toast; other codes outside 1 to 6 do nothing.
     */
    public final void showVerifyError(int errcode) {
        switch (errcode) {
            case 1: {
                showToast("获取验证码失败，请检查网络是否正常");
            }
            break;
            case 2: {
                showToast("验证失败，请检查网络是否正常");
            }
            break;
            case 3: {
                showToast("验证码获取成功，请查收验证码短信");
            }
            break;
            case 4: {
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
            }
            break;
            case 6: {
                showToast("验证失败，请检查手机号和验证码是否正确");
            }
            break;
            // Verification succeeded: the phone number and code are saved so the next submitReport
            // passes the registration check, and IDE_NUM and IDE_TIME are reset.
            case 5: {
                String ideNum = "";
                String ideTime = "0";
                AppUtils.getInstance().logDebug("UserReg", phoneNum + ":" + regNum + ":" + ideNum + ":" + ideTime);
                AppUtils.getInstance().setPrefString(getApplicationContext(), "PHONE_NUM", phoneNum);
                AppUtils.getInstance().setPrefString(getApplicationContext(), "REG_NUM", regNum);
                AppUtils.getInstance().setPrefString(getApplicationContext(), "IDE_NUM", ideNum);
                AppUtils.getInstance().setPrefLong(getApplicationContext(), "IDE_TIME", 0L);
                showToast("验证成功");
                if (regDialog != null) {
                    regDialog.dismiss();
                    regDialog = null;
                }
            }
            break;
        }
    }

    /**
     * Drives the verification steps: 1 shows a non-cancelable progress dialog, 4 closes it, 2, 3,
     * 11, 12 and 14 report failure, and 10 handles the server list.
     */
    public final void handleVerifyResult(int type, String text) {
        switch (type) {
            case 1: {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("登录");
                progressDialog.setMessage("系统连接中，请稍候...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            break;
            case 2:
            case 3: {
                showToast("验证失败，请检查网络是否正常");
            }
            break;
            case 4: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            break;
            case 11: {
                showToast("验证失败，请检查手机号和验证码是否正确");
            }
            break;
            case 12: {
                showToast("验证失败，请检查手机号和验证码是否正确");
            }
            break;

            case 14: {
                showToast("验证失败，请检查手机号和验证码是否正确");
            }
            break;
            case 10: {
                // On a good parse the first server is stored under DXIP and DXPORT, the keys
                // submitReport reads when it next opens the dialog.
                boolean parsed = parseServerList(text);
                if (parsed) {

                    SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
                    settings.edit().putString("DXIP", AppUtils.localServerIp).commit();
                    settings.edit().putString("DXPORT", "" + AppUtils.localServerPort).commit();
                    AppUtils.getInstance().logDebug("HomeUI", AppUtils.localServerIp + "-" + AppUtils.localServerPort);
                }
                // The connect thread is started even if parsing failed, then using whatever server
                // AppUtils already held.
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                (new Thread(new ReportConnectThread(UI_User_Report.this, AppUtils.localServerIp, AppUtils.localServerPort, deviceId + "#" + phoneNum + "#" + regNum + "#"))).start();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Writes to the same "VideoPara" file that holds DXIP and DXPORT; commit() finishes the write
     * before returning.
     */
    protected final void putPref(String key, String value) {
        SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
        settings.edit().putString(key, value).commit();
    }

    protected final String getPref(String key, String defValue) {
        SharedPreferences settings = getSharedPreferences("VideoPara", MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    /**
     * Only code 10 is success: it stores the request time under SMS_NUM_TIME and starts the
     * countdown; 2 and 3 mean network failure, and 11, 12, 14, 17 and 18 mean a rejected phone
     * number.
     */
    public final void handleSmsResult(int result) {
        switch (result) {
            case 2:
            case 3: {
                showToast("获取验证码失败，请检查网络是否正常");
            }
            break;
            case 10: {
                showToast("验证码获取成功，请查收验证码短信");
                AppUtils.getInstance().setPrefLong(getApplicationContext(), smsNumTimeKey, System.currentTimeMillis());
                startSmsTimer();
            }
            break;
            case 11: {
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
            }
            break;
            case 12: {
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
            }
            break;

            case 14: {
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
            }
            break;
            case 17: {
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
            }
            break;
            case 18: {
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the SMS countdown and, if running, the location client so neither outlives the
        // screen.
        TimeThread.stopTimer();
        if (locClient != null && locClient.isStarted()) {
            locClient.stop();
            locClient = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Any running countdown is stopped whenever the screen resumes; startSmsTimer restarts it
        // from the stored time only when the registration dialog opens or a code request succeeds.
        TimeThread.stopTimer();

        super.onResume();
    }
}
