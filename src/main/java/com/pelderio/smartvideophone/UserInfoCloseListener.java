/*
 * Click handler that closes the user info screen by finishing the activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UserInfoCloseListener implements View.OnClickListener {
    final UI_User_Info activity;

    UserInfoCloseListener(UI_User_Info activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
