/*
 * Click handler that closes the user buy screen by finishing the activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UserBuyCloseListener implements View.OnClickListener {
    final UI_User_Buy activity;

    UserBuyCloseListener(UI_User_Buy activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
