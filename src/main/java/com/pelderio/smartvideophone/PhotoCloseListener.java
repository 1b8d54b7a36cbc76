/*
 * Click handler that closes the UI_PhotoView activity by calling its finish method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class PhotoCloseListener implements View.OnClickListener {
    final UI_PhotoView photoView;

    PhotoCloseListener(UI_PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public final void onClick(View v) {
        this.photoView.finish();
    }
}
