/*
 * Click handler that opens the registration screen and finishes the log screen, so Back from
 * registration does not lead back to it.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

final class UserLogRegisterListener implements View.OnClickListener {

    final UI_User_Log activity;

    UserLogRegisterListener(UI_User_Log activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent mIntent = new Intent();
        mIntent.setClass(this.activity, UI_User_Reg.class);
        this.activity.startActivity(mIntent);
        this.activity.finish();
    }
}
