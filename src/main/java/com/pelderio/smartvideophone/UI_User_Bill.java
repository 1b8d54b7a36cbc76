/*
 * Claims menu with two option buttons and a close button. Each button is wired to a listener that
 * receives this activity, and those listeners decide what each option does.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 理赔信息
 */
public class UI_User_Bill extends Activity {

    private Button progressQueryButton;
    private Button imageUploadButton;

    /**
     * Adds nothing to the default Back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ui_user_bill);

        // The layout must provide button_onekey and button_yuyue; they are bound to the fields for
        // progress query and image upload.
        progressQueryButton = (Button) findViewById(R.id.button_onekey);
        imageUploadButton = (Button) findViewById(R.id.button_yuyue);

        progressQueryButton.setOnClickListener(new BillTypeOneListener(this));
        imageUploadButton.setOnClickListener(new BillTypeTwoListener(this));

        TextView textView = (TextView) findViewById(R.id.txt);
        textView.setText("我的理赔");

        Button button = (Button) findViewById(R.id.leftBtn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new UserBillCloseListener(this));
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
