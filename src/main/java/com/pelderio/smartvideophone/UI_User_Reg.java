/*
 * Runs the account-binding screen: it checks the form, builds the registration request URL, and
 * drives the verification-code button and its countdown. Worker threads and tasks report back
 * through the handler with numeric codes, which handleStep, handleSmsResult and handleResponse
 * turn into toasts and next steps. A code-10 response stores the first server address from the
 * returned list, then starts a connect thread that sends the phone number and regCode. phoneNumber
 * and idCard are filled only by buildRegisterUrl, so they hold whatever the form had when that
 * method last ran.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.TimeThread;
import com.pelderio.smartvideophone.network.VideoParaStore;

import java.net.URLEncoder;

public class UI_User_Reg extends Activity {

    /**
     * Created in the constructor with this activity, so the timer thread and other workers can
     * post messages back before onCreate has run.
     */
    UserRegHandler handler;
    private Button getCodeButton, okButton;
    EditText userIdEdit, carNumEdit, frameNumEdit, phoneEdit, regNumEdit;
    private EditText refereeEdit;
    private Spinner typeSpinner;
    /**
     * Both are copied from the form by buildRegisterUrl; phoneNumber is later sent in the bind and
     * connect steps.
     */
    String idCard, phoneNumber;
    /**
     * Read by handleStep code 5 and by the connect payload; it is never assigned in this class.
     */
    String regCode;

    /**
     * smsTimeKey is final, so it must be set here, before startCountdown or handleSmsResult read
     * it.
     */
    public UI_User_Reg() {
        smsTimeKey = "SMS_NUM_TIME";
        handler = new UserRegHandler(this);
        registerUrl = "";
        requesting = false;
    }

    /**
     * Resumes the countdown only if a send time was saved and no TimeThread is running, so at most
     * one timer thread posts to the handler. onCreate calls this so the countdown survives the
     * activity being recreated.
     */
    private void startCountdown() {
        // 读取上次获取验证码的时间
        long prefLong = AppUtils.getInstance().getPrefLong(getApplicationContext(), smsTimeKey, 0L);
        if (prefLong != 0 && !TimeThread.running) {
            // 开启计时线程
            new Thread(new TimeThread(prefLong, handler)).start();
        }
    }

    /**
     * Fills AppUtils.localServerIp and localServerPort from the first entry only, and returns true
     * even if no entry was found. For "xyz[a][h]<80>" it skips "xyz", reads a, sets the IP to h
     * and the port to 80.
     */
    private static boolean parseServerList(String userlistResp) {
        if (userlistResp == null) {
            return false;
        }

        // Input shorter than five characters is rejected before the fixed three-character prefix
        // is cut off.
        if (userlistResp.length() < 5) {
            return false;
        }

        String content = userlistResp.substring(3, userlistResp.length());
        String tmpStr;
        int ips = 0;
        int cNum = 0;

        // Each pass reads one "[..][..]" pair. If the first bracket is missing the loop ends
        // quietly, but a missing second bracket or missing angle brackets makes the method return
        // false.
        while (content.length() > 0) {
            int cs = content.indexOf("[");
            int ce = content.indexOf("]", cs);
            if (cs == -1 || ce <= cs) {
                break;
            }
            tmpStr = content.substring(cs + 1, ce);
            AppUtils.getInstance().logDebug("UserListThread", "C:" + tmpStr);
            int is = content.indexOf("[", ce);
            int ie = content.indexOf("]", is);
            if (is == -1 || ie <= is) {
                AppUtils.getInstance().logDebug("Info", "return false  outside");
                return false;
            }
            cNum++;
            AppUtils.getInstance().logDebug("Info", "comNum : " + cNum);
            tmpStr = content.substring(is + 1, ie);
            AppUtils.getInstance().logDebug("UserListThread", "I:" + tmpStr);

            String localIP = tmpStr;

            // The angle brackets are searched from the start of the remaining text, not after the
            // second bracket, so the first "<..>" left in content gives the port.
            int ps = content.indexOf("<");
            int pe = content.indexOf(">");
            if (ps == -1 || pe <= ps) {
                AppUtils.getInstance().logDebug("Info", "return false  inside");
                return false;
            }
            tmpStr = content.substring(ps + 1, pe);
            AppUtils.getInstance().logDebug("UserListThread", "P:" + tmpStr);

            int localPort = 0;
            // If the port is not numeric it stays 0, and the entry is still accepted.
            try {
                localPort = Integer.valueOf(tmpStr);
            } catch (NumberFormatException e) {
            }

            // 取第一个IP地址
            if (ips == 0) {
                AppUtils.localServerIp = localIP;
                AppUtils.localServerPort = localPort;
                ips = 1;
            }
            AppUtils.getInstance().logDebug("Info", "cNum : " + cNum);
            // ie is always below content.length(), so this always moves content past the second
            // bracket, and the loop advances on every pass.
            if (ie + 1 <= content.length()) {
                content = content.substring(ie + 1, content.length());
            }
        }// end of while

        AppUtils.getInstance().logDebug("Info", "return true");
        return true;
    }

    /**
     * Each "name=xxx" token is swapped for "name=" plus an encoded value. userName and email
     * always go out empty.
     */
    private final static String
            REGISTER_ADDR_TEMPLATE = "http://ip:port/TBserver/register.jsp?userName=xxx&card=xxx&carNum=xxx&carFrame=xxx"
            + "&mobile=xxx&referMobile=xxx&item=xxx&email=xxx",
            USER_NAME = "userName=xxx",
            USER_CARD = "card=xxx",
            USER_CAR_NUM = "carNum=xxx",
            USER_CAR_FRAME = "carFrame=xxx",
            USER_MOBILE = "mobile=xxx",
            USER_REFER = "referMobile=xxx",
            USER_ITEM = "item=xxx",
            USER_EMAIL = "email=xxx";

    /**
     * Returns "" after showing a toast if a check fails. The checks run in order: ID card, then
     * car number or frame number, then phone length. The phone must be exactly 11 characters; no
     * digit check is made.
     */
    public final String buildRegisterUrl() {
        String url = "";
        idCard = userIdEdit.getText().toString();
        String carNum = carNumEdit.getText().toString();
        String carFrame = frameNumEdit.getText().toString();
        String refereeNumber = refereeEdit.getText().toString();
        phoneNumber = phoneEdit.getText().toString();

        if (idCard.equals("")) {
            showToast("身份证不能为空");
        } else if (carNum.equals("") && carFrame.equals("")) {
            showToast("车牌号或车架号至少要填写一个");
        } else if (phoneNumber.length() == 11) {
            VideoParaStore paraStore = new VideoParaStore(getApplicationContext());
            // The host and port come from the stored HK_URL_IP and HK_URL_PORT values, with
            // AppUtils defaults when they are unset.
            String ip = paraStore.getString("HK_URL_IP", AppUtils.urlIp);
            int port = paraStore.getInt("HK_URL_PORT", AppUtils.urlPort);
            // The "ip" and "port" placeholders are replaced first, while the string holds only the
            // template, so user input is never touched by those replacements. item is the spinner
            // position plus one: 车主 gives 1, 家属 2, 其他 3.
            url = REGISTER_ADDR_TEMPLATE.replace("ip", ip).replace("port", port + "")
                    .replace(USER_NAME, USER_NAME.substring(0, USER_NAME.indexOf("=") + 1))
                    .replace(USER_CARD, USER_CARD.substring(0, USER_CARD.indexOf("=") + 1) + URLEncoder.encode(idCard))
                    .replace(USER_CAR_FRAME, USER_CAR_FRAME.substring(0, USER_CAR_FRAME.indexOf("=") + 1) + URLEncoder.encode(carFrame))
                    .replace(USER_MOBILE, USER_MOBILE.substring(0, USER_MOBILE.indexOf("=") + 1) + URLEncoder.encode(phoneNumber))
                    .replace(USER_REFER, USER_REFER.substring(0, USER_REFER.indexOf("=") + 1) + URLEncoder.encode(refereeNumber))
                    .replace(USER_CAR_NUM, USER_CAR_NUM.substring(0, USER_CAR_NUM.indexOf("=") + 1) + URLEncoder.encode(carNum))
                    .replace(USER_EMAIL, USER_EMAIL.substring(0, USER_EMAIL.indexOf("=") + 1))
                    .replace(USER_ITEM, USER_ITEM.substring(0, USER_ITEM.indexOf("=") + 1) + (typeSpinner.getSelectedItemId() + 1));
            AppUtils.getInstance().logDebug("UI_UserReg", "url:" + url);
        } else {
            showToast("手机号不合标准！");
        }
        return url;
    }

    /**
     * These helpers read and write the same "VideoPara" preference file that handleResponse writes
     * DXIP and DXPORT to.
     */
    protected final int getIntPref(String tag, int defValue) {
        return getSharedPreferences("VideoPara", MODE_PRIVATE).getInt(tag, defValue);
    }

    protected final String getStringPref(String tag, String defValue) {
        return getSharedPreferences("VideoPara", MODE_PRIVATE).getString(tag, defValue);
    }

    /**
     * Codes 1 to 4 and 6 only show a toast. Code 5 saves the binding data and starts
     * UserRegBindTask.
     */
    public final void handleStep(int what) {
        switch (what) {
            case 1:
                showToast("获取验证码失败，请检查网络是否正常");
                break;
            case 2:
                showToast("验证失败，请检查网络是否正常");
                break;
            case 3:
                showToast("验证码获取成功，请查收验证码短信");
                break;
            case 4:
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
                break;
            case 5:
                // 绑定
                String phoneNum = phoneNumber, regNum = regCode, ideNum = "", ideFlag = "0";
                AppUtils.getInstance().logDebug("UserReg", phoneNum + ":" + regNum + ":" + ideNum + ":" + ideFlag);
                AppUtils.getInstance().setPrefString(getApplicationContext(), "PHONE_NUM", phoneNum);
                AppUtils.getInstance().setPrefString(getApplicationContext(), "REG_NUM", regNum);
                AppUtils.getInstance().setPrefString(getApplicationContext(), "IDE_NUM", ideNum);
                AppUtils.getInstance().setPrefLong(getApplicationContext(), "IDE_TIME", 0L);
                new UserRegBindTask(this).execute();
                break;
            case 6:
                showToast("验证失败，请检查手机号和验证码是否正确");
                break;
        }
    }

    /**
     * Step 1 locks the button, step 2 locks it and shows the seconds left (for example "42S"), and
     * step 3 restores the label and makes it usable again. A NullPointerException is caught, so
     * updates that arrive while getCodeButton is unset are ignored.
     */
    public final void updateCodeButton(int step, Object time) {
        switch (step) {
            case 1:
                try {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setClickable(false);
                    getCodeButton.setBackgroundResource(R.drawable.user_log_button_pressed);
                } catch (NullPointerException e) {
                }
                break;
            case 2:
                try {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setClickable(false);
                    getCodeButton.setBackgroundResource(R.drawable.user_log_button_pressed);
                    getCodeButton.setText(time + "S");
                } catch (NullPointerException e) {
                }
                break;
            case 3:
                try {
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setClickable(true);
                    getCodeButton.setEnabled(true);
                    getCodeButton.setBackgroundResource(R.drawable.ibtn_user_login);
                } catch (NullPointerException e) {
                }
                break;
        }

    }

    /**
     * Cleared by handleSmsResult code 4. It is public, so other classes can set it.
     */
    public boolean requesting;
    String registerUrl;

    /**
     * Code 10 starts the connect thread whether or not parsing succeeds. If parsing fails, the
     * thread uses whatever server address AppUtils already held.
     */
    public final void handleResponse(int what, String response) {
        switch (what) {
            case 2:
            case 3:
                showToast("验证失败，请检查网络是否正常");
                break;
            case 10:
                if (parseServerList(response)) {
                    // Two separate edits, each committed at once, write the address and port to
                    // disk before the connect thread starts.
                    SharedPreferences sp = getSharedPreferences("VideoPara", MODE_PRIVATE);
                    sp.edit().putString("DXIP", AppUtils.localServerIp).commit();
                    sp.edit().putString("DXPORT", AppUtils.localServerPort + "").commit();
                    AppUtils.getInstance().logDebug("HomeUI", AppUtils.localServerIp + "-" + AppUtils.localServerPort);
                }
                String clientInfo = DeviceUtils.getInstance()
                        .getDeviceId(getApplicationContext());
                // The payload has the form "device#phone#code#" with an empty last field, for
                // example "D#P#C#".
                String connectPayload = clientInfo + "#"
                        + phoneNumber + "#" + regCode + "#" + "";

                new Thread(
                        new UserRegConnectThread(this,
                                AppUtils.localServerIp,
                                AppUtils.localServerPort, connectPayload)).start();
                break;
            case 11:
                showToast("验证失败，请检查手机号和验证码是否正确");
                break;
            case 12:
                showToast("验证失败，请检查手机号和验证码是否正确");
                break;
            case 14:
                showToast("验证失败，请检查手机号和验证码是否正确");
                break;
        }
    }

    public final void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Code 10 means the code was sent. The send time is saved under smsTimeKey before
     * startCountdown, because startCountdown does nothing while that stored time is 0.
     */
    public final void handleSmsResult(int code) {
        switch (code) {
            case 2:
            case 3:
                showToast("获取验证码失败，请检查网络是否正常");
                break;
            case 4:
                // Only this code clears requesting; the other codes leave it unchanged.
                requesting = false;
                break;
            case 10:
                // Unlike updateCodeButton, these calls have no null guard; they rely on onCreate
                // having set getCodeButton.
                getCodeButton.setEnabled(false);
                getCodeButton.setClickable(false);
                getCodeButton.setBackgroundResource(R.drawable.user_log_button_pressed);
                showToast("验证码获取成功，请查收验证码短信");
                AppUtils.getInstance().setPrefLong(getApplicationContext(), smsTimeKey, System.currentTimeMillis());
                startCountdown();
                break;
            case 11:
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
                break;
            case 12:
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
                break;
            case 14:
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
                break;
            case 17:
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
                break;
            case 18:
                showToast("你输入的手机号码不符合使用条件，请确认手机号码是否输入正确");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to be called before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_user_reg);

        TextView titleText = ((TextView) findViewById(R.id.txt));
        titleText.setText("绑定信息");

        Button leftBtn = (Button) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new UserRegCloseListener(this));

        typeSpinner = ((Spinner) findViewById(R.id.spinner_type));
        userIdEdit = ((EditText) findViewById(R.id.editText_userid));
        carNumEdit = ((EditText) findViewById(R.id.editText_carnum));
        phoneEdit = ((EditText) findViewById(R.id.editText_phonenum));
        regNumEdit = ((EditText) findViewById(R.id.editText_regnum));
        refereeEdit = ((EditText) findViewById(R.id.editText_referee));
        frameNumEdit = ((EditText) findViewById(R.id.editText_framenum));

        getCodeButton = ((Button) findViewById(R.id.button_getnum));
        okButton = ((Button) findViewById(R.id.button_ok));
        // The get-code button and the OK button have separate listeners; the listener classes
        // receive this activity and call its public methods.
        getCodeButton.setOnClickListener(new UserRegSubmitListener(this));
        okButton.setOnClickListener(new RegisterClickListener(this));

        // Spinner order sets the item value in buildRegisterUrl, so reordering these entries
        // changes what is sent to the server.
        String[] relationTypes = new String[]{"车主", "家属", "其他"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_simple_spinner_item, relationTypes);
        this.typeSpinner.setAdapter(adapter);
        // This runs after the views are bound, so timer messages that update getCodeButton find it
        // set.
        startCountdown();
    }

    protected final void putStringPref(String tag, String value) {
        getSharedPreferences("VideoPara", MODE_PRIVATE).edit().putString(tag, value).commit();
    }

    /**
     * arg1 is fixed at 20 and arg2 carries the action, so the handler can tell these messages
     * apart from others by arg1.
     */
    public final void sendHandlerMessage(int action) {
        Message msg = new Message();
        msg.arg1 = 20;
        msg.arg2 = action;
        handler.sendMessage(msg);
    }

    /**
     * Both values are saved with AppUtils, through the setPrefString calls, rather than with this
     * class's VideoPara helpers.
     */
    public final void saveWebUser(String userName, String userId) {
        AppUtils.getInstance()
                .setPrefString(getApplicationContext(), "WEB_USER_NAME", userName);
        AppUtils.getInstance().setPrefString(getApplicationContext(), "WEB_USER_ID", userId);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared timer first so it stops posting updates to this activity once it is
        // destroyed.
        TimeThread.stopTimer();
        super.onDestroy();
    }

    /**
     * Preference key for the time the last code was sent; set only in the constructor.
     */
    public final String smsTimeKey;

}
