/*
 * Click handler that passes every tap on its view to the user buy screen's openLeaveMessage
 * method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class UserBuyMessageListener implements View.OnClickListener {
    final UI_User_Buy activity;

    public UserBuyMessageListener(UI_User_Buy activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openLeaveMessage();
    }
}
