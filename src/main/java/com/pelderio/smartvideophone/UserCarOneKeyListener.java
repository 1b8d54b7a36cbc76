/*
 * Click handler that passes every tap on its view to the user car screen's openOneKeyInsurance
 * method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class UserCarOneKeyListener implements View.OnClickListener {
    final UI_User_Car activity;

    public UserCarOneKeyListener(UI_User_Car activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openOneKeyInsurance();
    }
}
