/*
 * Click handler that delegates to openReportPage on the UI_Home instance it was created with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeReportListener implements View.OnClickListener {
    final UI_Home home;

    HomeReportListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openReportPage();
    }
}
