/*
 * Implements two-finger pinch zoom on the gallery's selected ZoomImageView. On ACTION_DOWN it
 * records the image's current scale. The first two-finger move records the finger spread, and
 * later moves scale the image by the ratio of the current spread to that starting spread. It
 * always returns false, so the gallery still receives every event for its own scrolling and
 * gesture handling.
 */
package com.pelderio.smartvideophone;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class PhotoGalleryPinchListener implements View.OnTouchListener {
    final mPhotoGallery gallery;
    /**
     * This is the finger spread at the start of the pinch; 0 means it has not been measured yet.
     */
    float startDistance;
    /**
     * This is the image scale captured on ACTION_DOWN; every pinch step multiplies it rather than
     * the latest scale.
     */
    float startScale;

    PhotoGalleryPinchListener(mPhotoGallery gallery) {
        this.gallery = gallery;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        Log.i("mPhotoGallery", "onTouch");
        View currentView = this.gallery.getSelectedView();
        if ((currentView instanceof ZoomImageView)) {
            this.gallery.currentImage = ((ZoomImageView) currentView);

            // A new gesture resets the spread and remembers the current scale.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.startDistance = 0.0F;
                this.startScale = this.gallery.currentImage.getScale();
            }
            // Only two-finger moves zoom.
            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                // This is the straight-line distance between pointer 0 and pointer 1.
                float currentDistance = (float) Math.sqrt(
                        (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                                + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));

                if (this.startDistance == 0.0F)
                    this.startDistance = currentDistance;
                else {
                    // zoomTo only shows its result under matrix scaling. It also clamps the new
                    // scale between the view's minScale and maxScale, so the scale stops at 2.
                    this.gallery.currentImage.setScaleType(ImageView.ScaleType.MATRIX);
                    // The focus is the midpoint of the two pointers. E.g. start scale 1, spread
                    // grows 200 to 300 gives scale 1.5.
                    this.gallery.currentImage.zoomTo(this.startScale * (currentDistance / this.startDistance), event.getX(1) + (event.getX(0) - event.getX(1)) / 2, event.getY(1) + (event.getY(0) - event.getY(1)) / 2);
                }
            }
        }
        return false;
    }
}
