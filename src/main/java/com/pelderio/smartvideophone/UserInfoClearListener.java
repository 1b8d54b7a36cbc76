package com.pelderio.smartvideophone;

import android.view.View;

public final class UserInfoClearListener implements View.OnClickListener {
    final UI_User_Info activity;

    public UserInfoClearListener(UI_User_Info ui_User_Info) {
        this.activity = ui_User_Info;
    }

    @Override
    public final void onClick(View v) {
        this.activity.saveUserInfo("", "", "");
        this.activity.finish();
    }
}
