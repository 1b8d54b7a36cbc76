package com.pelderio.smartvideophone;

import android.view.View;

final class HomeRefreshListener implements View.OnClickListener {
    final UI_Home home;

    HomeRefreshListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openReportPage();
    }
}
