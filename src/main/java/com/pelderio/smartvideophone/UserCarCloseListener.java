/*
 * Click handler that closes the user car screen by finishing the activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UserCarCloseListener implements View.OnClickListener {
    final UI_User_Car activity;

    UserCarCloseListener(UI_User_Car activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
