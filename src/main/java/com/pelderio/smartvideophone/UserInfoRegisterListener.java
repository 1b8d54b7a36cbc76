package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

public final class UserInfoRegisterListener implements View.OnClickListener {
    final UI_User_Info activity;

    public UserInfoRegisterListener(UI_User_Info ui_User_Info) {
        this.activity = ui_User_Info;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.activity, UI_User_Reg.class);
        this.activity.startActivity(intent);
    }
}
