/*
 * Click handler that delegates to openSettingPage on the UI_Home instance it was created with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeSettingPageListener implements View.OnClickListener {
    final UI_Home home;

    HomeSettingPageListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        this.home.openSettingPage();
    }
}
