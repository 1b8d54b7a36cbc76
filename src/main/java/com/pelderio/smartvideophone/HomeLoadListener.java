package com.pelderio.smartvideophone;

import android.view.View;

final class HomeLoadListener implements View.OnClickListener {
    final UI_Home home;

    HomeLoadListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openMallPage();
    }
}
