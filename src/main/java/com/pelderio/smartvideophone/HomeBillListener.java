/*
 * Click handler that delegates to openBillPage on the UI_Home instance it was created with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HomeBillListener implements View.OnClickListener {
    final UI_Home home;

    HomeBillListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        this.home.openBillPage();
    }
}
