package com.pelderio.smartvideophone;

import android.view.View;

final class HomeInfoListener implements View.OnClickListener {
    final UI_Home home;

    HomeInfoListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        this.home.openSettingPage();
    }
}
