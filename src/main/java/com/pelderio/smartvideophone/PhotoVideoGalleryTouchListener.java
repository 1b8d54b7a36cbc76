/*
 * Logs each touch on the photo and video gallery and returns false, so the event continues
 * unchanged to the gallery's own touch handling.
 */
package com.pelderio.smartvideophone;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class PhotoVideoGalleryTouchListener implements View.OnTouchListener {
    final mPhotoVideoGallery gallery;

    PhotoVideoGalleryTouchListener(mPhotoVideoGallery gallery) {
        this.gallery = gallery;
    }

    public final boolean onTouch(View v, MotionEvent e) {
        Log.i("mPhotoGallery", "onTouch");
        this.gallery.getSelectedView();
        return false;
    }
}
