/*
 * Click handler that overwrites the stored user info with three empty strings and then closes the
 * info screen.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class UserInfoClearListener implements View.OnClickListener {
    final UI_User_Info activity;

    public UserInfoClearListener(UI_User_Info activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Empty strings are saved, not null, so later reads of these values get "" back.
        this.activity.saveUserInfo("", "", "");
        this.activity.finish();
    }
}
