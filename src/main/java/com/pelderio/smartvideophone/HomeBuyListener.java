/*
 * Starts the UI_User_Buy activity from the home screen on click, using an explicit intent with no
 * extras.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

final class HomeBuyListener implements View.OnClickListener {
    final UI_Home home;

    HomeBuyListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.home, UI_User_Buy.class);
        this.home.startActivity(intent);
    }
}
