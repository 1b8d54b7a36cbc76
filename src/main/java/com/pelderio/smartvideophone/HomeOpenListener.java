package com.pelderio.smartvideophone;

import android.view.View;

final class HomeOpenListener implements View.OnClickListener {
    final UI_Home home;

    HomeOpenListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openBillPage();
    }
}
