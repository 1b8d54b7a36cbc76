/*
 * Click handler that closes the share screen by finishing the activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class ShareCloseListener implements View.OnClickListener {
    final UI_Share activity;

    ShareCloseListener(UI_Share activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
