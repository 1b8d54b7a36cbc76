/*
 * Click handler that sends every tap on its view to the share screen's share method, whichever
 * view was clicked.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class ShareActionListener implements View.OnClickListener {
    final UI_Share activity;

    ShareActionListener(UI_Share activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.share();
    }
}
