/*
 * Click handler that delegates to openCheckInPage on the UI_Home instance it was created with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeCheckInListener implements View.OnClickListener {
    final UI_Home home;

    HomeCheckInListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openCheckInPage();
    }
}
