package com.pelderio.smartvideophone;

import android.view.View;

final class HomeSettingsListener implements View.OnClickListener {
    final UI_Home home;

    HomeSettingsListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openCheckInPage();
    }
}
