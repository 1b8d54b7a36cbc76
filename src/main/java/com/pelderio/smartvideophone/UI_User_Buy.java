/*
 * Value-added services menu with five option buttons and a close button; each listener receives
 * this activity. openPointsMall passes a fixed address to UI_WebInfo. openEvaluation and
 * openLeaveMessage build server addresses from HK_URL_IP and HK_URL_PORT in VideoParaStore,
 * falling back to AppUtils.urlIp and urlPort, plus the stored PHONE_NUM. openLeaveMessage stops
 * with a toast when no number is stored; openEvaluation opens its page either way.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderio.smartvideophone.network.VideoParaStore;

/**
 * 增值服务界面
 */
public class UI_User_Buy extends Activity {

    private Button pointsMallButton;
    private Button promoButton;
    private Button obdButton;
    private Button evaluationButton;
    private Button leaveMessageButton;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_user_buy);

        pointsMallButton = (Button) findViewById(R.id.button_01);
        promoButton = (Button) findViewById(R.id.button_02);
        obdButton = (Button) findViewById(R.id.button_03);
        evaluationButton = (Button) findViewById(R.id.button_04);
        leaveMessageButton = (Button) findViewById(R.id.button_05);

        pointsMallButton.setOnClickListener(new UserBuyPointsMallListener(this));
        promoButton.setOnClickListener(new PromoWebListener(this));
        obdButton.setOnClickListener(new ObdWebListener(this));
        evaluationButton.setOnClickListener(new UserBuyEvaluationListener(this));
        leaveMessageButton.setOnClickListener(new UserBuyMessageListener(this));

        TextView textView = (TextView) findViewById(R.id.txt);
        textView.setText("增值服务");

        Button button = (Button) findViewById(R.id.leftBtn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new UserBuyCloseListener(this));
    }

    /**
     * 打开评价页面
     */
    public final void openEvaluation() {
        AppUtils.getInstance();
        String userName = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");
        VideoParaStore store = new VideoParaStore(this.getApplicationContext());
        // Server address comes from stored video parameters, falling back to the defaults in
        // AppUtils.
        String ip = store.getString("HK_URL_IP", AppUtils.urlIp);
        int port = store.getInt("HK_URL_PORT", AppUtils.urlPort);

        String url = "http://ip:port/TBserver/userComment.jsp?caseNumber=&mobile=*";
        url = url.replace("ip", ip);
        url = url.replace("port", String.valueOf(port));
        // An empty stored number leaves "mobile=" with no value after it, and the page still
        // opens.
        url = url.replace("mobile=*", "mobile=" + userName);

        Intent intent = new Intent();
        intent.setClass(this, com.pelderio.smartvideophone.UI_Evaluation.class);
        intent.putExtra("EVA_URL", url);
        startActivity(intent);
    }

    public final void openLeaveMessage() {
        AppUtils.getInstance();
        String userName = AppUtils.getPrefString(getApplicationContext(), "PHONE_NUM", "");

        // An empty PHONE_NUM, which is also the default when none was saved, is treated as not
        // logged in: only the toast is shown and nothing starts.
        if(userName.equals("")){
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
        }
        else {
            VideoParaStore store = new VideoParaStore(this.getApplicationContext());
            String ip = store.getString("HK_URL_IP", AppUtils.urlIp);
            int port = store.getInt("HK_URL_PORT", AppUtils.urlPort);

            // This template uses upper-case IP and PORT placeholders, and the number is appended
            // directly after "mobile=".
            String url = "http://IP:PORT/TBserver/reportShowUI.jsp?mobile=";
            url = url.replace("IP", ip);
            url = url.replace("PORT", String.valueOf(port));
            url = url + userName;

            Intent intent = new Intent();
            intent.setClass(this, com.pelderio.smartvideophone.UI_WebInfo.class);
            intent.putExtra("WEB_URL", url);
            intent.putExtra("WEB_TITLE", "问题留言");
            startActivity(intent);
        }
    
    }

    /**
     * 查看积分
     */
    public final void openPointsMall() {
        // Needs no login and no server settings; the address and title are fixed.
        Intent intent = new Intent();
        intent.setClass(this, com.pelderio.smartvideophone.UI_WebInfo.class);

        intent.putExtra("WEB_URL", "http://points.insurer.example/");
        intent.putExtra("WEB_TITLE", "积分商城");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
