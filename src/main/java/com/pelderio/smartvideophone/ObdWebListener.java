/*
 * Click handler on the user buy screen that opens the in-app web info screen. It passes a fixed
 * page address and a fixed Chinese title as the WEB_URL and WEB_TITLE string extras.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

public final class ObdWebListener implements View.OnClickListener {
    final UI_User_Buy activity;

    public ObdWebListener(UI_User_Buy activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent mIntent = new Intent();
        mIntent.setClass(this.activity, UI_WebInfo.class);
        mIntent.putExtra("WEB_URL", "http://s.shortlink.example/w/CSYFZFW-CFYFCCC");
        mIntent.putExtra("WEB_TITLE", "神行车保OBD专区");
        this.activity.startActivity(mIntent);
    }
}
