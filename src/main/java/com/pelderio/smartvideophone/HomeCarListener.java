/*
 * Starts the UI_User_Car activity from the home screen on click, using an explicit intent with no
 * extras.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

final class HomeCarListener implements View.OnClickListener {
    final UI_Home home;

    HomeCarListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.home, UI_User_Car.class);
        this.home.startActivity(intent);
    }
}
