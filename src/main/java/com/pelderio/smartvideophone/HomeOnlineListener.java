/*
 * Click handler that asks the home activity to show its registration dialog through
 * showRegisterDialog.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeOnlineListener implements View.OnClickListener {
    final UI_Home home;

    HomeOnlineListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.showRegisterDialog();
    }
}
