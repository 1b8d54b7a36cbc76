/*
 * Click handler that closes the user bill screen by finishing the activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UserBillCloseListener implements View.OnClickListener {
    final UI_User_Bill activity;

    UserBillCloseListener(UI_User_Bill activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
