/*
 * Personal info screen. onCreate shows the stored WEB_USER_NAME, WEB_USER_ID and PHONE_NUM
 * preferences and hides each field, with its icon where it has one, when the value is empty. It
 * also builds billInfoUrl from the stored server address and phone number. Every onResume starts a
 * new UserInfoQueryTask with this activity, and the clear and register buttons get listeners
 * holding the activity. saveUserInfo and showToast are the public entry points for code that holds
 * it, and onDestroy stops the static TimeThread timer.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.TimeThread;
import com.pelderio.smartvideophone.network.VideoParaStore;

/**
 * 个人信息界面
 */
public class UI_User_Info extends Activity {

    private Button okButton;
    private Button cancelButton;

    private TextView nameText;
    private TextView userIdText;
    private TextView phoneText;
    private ImageView userIdImage;
    private ImageView phoneImage;

    /**
     * Looked up in onCreate; nothing in this class fills it.
     */
    ListView billListView;

    /**
     * Built once in onCreate from the number stored at that time; a later saveUserInfo does not
     * rebuild it.
     */
    String billInfoUrl;
    private String userName;
    private String userId;
    private String phoneNumber;

    public final void showToast(String msg) {

        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the three values to preferences and resets IDE_TIME to 0. It does not refresh the
     * text views, which onCreate filled once.
     */
    public final void saveUserInfo(String phone, String regNum, String ideNum) {
        AppUtils.getInstance();
        AppUtils.logDebug("UserReg", phone + ":" + regNum + ":" + ideNum + ":" + 0);

        AppUtils.getInstance();
        AppUtils.setPrefString(getApplicationContext(), "PHONE_NUM", phone);
        
        AppUtils.getInstance();
        AppUtils.setPrefString(getApplicationContext(), "REG_NUM", regNum);

        AppUtils.getInstance();
        AppUtils.setPrefString(getApplicationContext(), "IDE_NUM", ideNum);
        
        AppUtils.getInstance();
        AppUtils.setPrefLong(getApplicationContext(), "IDE_TIME", 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_user_info);

        TextView textView = (TextView) findViewById(R.id.txt);
        textView.setText("个人信息中心");

        Button button = (Button) findViewById(R.id.leftBtn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new UserInfoCloseListener(this));

        nameText = (TextView) findViewById(R.id.txt_name);
        userIdText = (TextView) findViewById(R.id.txt_userid);
        phoneText = (TextView) findViewById(R.id.txt_phone);

        userIdImage = (ImageView) findViewById(R.id.img_userid);
        phoneImage = (ImageView) findViewById(R.id.img_phone);

        billListView = (ListView) findViewById(R.id.listview_bill_info);

        AppUtils.getInstance();
        userName = AppUtils.getPrefString(getApplicationContext(), "WEB_USER_NAME", "");
        AppUtils.getInstance();
        userId = AppUtils.getPrefString(getApplicationContext(), "WEB_USER_ID", "");
        AppUtils.getInstance();
        phoneNumber = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");

        nameText.setText(userName);
        userIdText.setText(userId);
        phoneText.setText(phoneNumber);

        AppUtils.getInstance();
        // Reads PHONE_NUM again; this is the same value as phoneNumber above.
        String mobile = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");
        VideoParaStore store = new VideoParaStore(this.getApplicationContext());
        String ip = store.getString("HK_URL_IP", AppUtils.urlIp);
        int port = store.getInt("HK_URL_PORT", AppUtils.urlPort);

        // After the "ip" and "port" placeholders are filled, the number is appended after
        // "mobile=", so an empty number leaves the query value empty.
        String url = "http://ip:port/TBserver/information.jsp?mobile=";
        url = url.replace("ip", ip);
        url = url.replace("port", String.valueOf(port));
        billInfoUrl = url + mobile;

        // The name has no icon, so only its text is hidden; the other two fields hide their icon
        // as well.
        if("".equals(userName)) {
            nameText.setVisibility(View.GONE);
        }

        if("".equals(userId)) {
            userIdText.setVisibility(View.GONE);
            userIdImage.setVisibility(View.GONE);
        }

        if("".equals(phoneNumber)) {
            phoneText.setVisibility(View.GONE);
            phoneImage.setVisibility(View.GONE);
        }

        okButton = (Button) findViewById(R.id.imageButton_ok);
        cancelButton = (Button) findViewById(R.id.imageButton_cancel);
        
        cancelButton.setOnClickListener(new UserInfoClearListener(this));
        okButton.setOnClickListener(new UserInfoRegisterListener(this));
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so returning from another
        // screen queries again; the task starts before super.onResume.
        new UserInfoQueryTask(this).execute();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the static TimeThread timer whenever this screen is destroyed, regardless of which
        // code started it.
        TimeThread.stopTimer();

        super.onDestroy();
    }
    
}
