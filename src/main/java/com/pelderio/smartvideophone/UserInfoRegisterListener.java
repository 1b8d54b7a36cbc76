/*
 * Click handler that opens the registration screen on top of the user info screen. The info screen
 * is not finished, so Back from registration returns to it.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

public final class UserInfoRegisterListener implements View.OnClickListener {
    final UI_User_Info activity;

    public UserInfoRegisterListener(UI_User_Info activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.activity, UI_User_Reg.class);
        this.activity.startActivity(intent);
    }
}
