package com.pelderio.smartvideophone;

import android.view.View;

final class UserInfoCloseListener implements View.OnClickListener {
    final UI_User_Info activity;

    UserInfoCloseListener(UI_User_Info ui_User_Info) {
        this.activity = ui_User_Info;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
