/*
 * Click handler that closes the registration screen by finishing the activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UserRegCloseListener implements View.OnClickListener {

    final UI_User_Reg activity;

    UserRegCloseListener(UI_User_Reg activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
