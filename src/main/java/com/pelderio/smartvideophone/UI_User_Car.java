/*
 * Car insurance menu offering one-key and appointment coverage, with each button's listener given
 * this activity. Both public methods open UI_WebInfo with a fixed address and a title passed in
 * the WEB_URL and WEB_TITLE extras. Nothing here reads login state or stored settings.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 车险承保
 */
public class UI_User_Car extends Activity {

    private Button onekeyButton;
    private Button appointmentButton;

    /**
     * Default Back handling finishes the activity; nothing is added.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_user_car);

        onekeyButton = (Button) findViewById(R.id.button_onekey);
        appointmentButton = (Button) findViewById(R.id.button_yuyue);

        onekeyButton.setOnClickListener(new UserCarOneKeyListener(this));
        appointmentButton.setOnClickListener(new UserCarAppointmentListener(this));

        TextView textView = (TextView) findViewById(R.id.txt);
        textView.setText("车险承保");

        Button button = (Button) findViewById(R.id.leftBtn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new UserCarCloseListener(this));
    }

    /**
     * 一键承保
     */
    public final void openOneKeyInsurance() {
        // The explicit intent names UI_WebInfo directly, so that activity must be declared in the
        // manifest for startActivity to succeed.
        Intent intent = new Intent();
        intent.setClass(this, com.pelderio.smartvideophone.UI_WebInfo.class);

        intent.putExtra("WEB_URL", "https://renew.insurer.example/public/renew/plateNoInfo.html");
        intent.putExtra("WEB_TITLE", "一键承保");
        startActivity(intent);
    }

    /**
     * 预约承保
     */
    public final void openAppointmentInsurance() {
        // Same intent shape as openOneKeyInsurance, differing only in address and title.
        Intent intent = new Intent();
        intent.setClass(this, com.pelderio.smartvideophone.UI_WebInfo.class);

        intent.putExtra("WEB_URL", "http://wx.vendor.example/TBserver/wxorder.jsp");
        intent.putExtra("WEB_TITLE", "预约承保");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
