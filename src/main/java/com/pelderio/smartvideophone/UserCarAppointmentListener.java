/*
 * Click handler that passes every tap on its view to the user car screen's
 * openAppointmentInsurance method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class UserCarAppointmentListener implements View.OnClickListener {
    final UI_User_Car activity;

    public UserCarAppointmentListener(UI_User_Car activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openAppointmentInsurance();
    }
}
