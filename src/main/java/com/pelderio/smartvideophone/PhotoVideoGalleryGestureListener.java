/*
 * Toggles zoom on double tap in the photo and video gallery. When the selected view is a
 * ZoomImageView, it is stored as the gallery's current image. It then animates back to its fit
 * scale if zoomed past it, or to scale 1 otherwise, centred on half the gallery's view width and
 * height. The scale type is left as it is, and the tap is always reported as handled.
 */
package com.pelderio.smartvideophone;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class PhotoVideoGalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
    final mPhotoVideoGallery gallery;

    private PhotoVideoGalleryGestureListener(mPhotoVideoGallery photoVideoGallery) {
        this.gallery = photoVideoGallery;
    }

    /**
     * The byte argument is ignored and only selects this package-visible constructor over the
     * private one.
     */
    PhotoVideoGalleryGestureListener(mPhotoVideoGallery photoVideoGallery, byte ignored) {
        this(photoVideoGallery);
    }

    public final boolean onDoubleTap(MotionEvent e) {
        Log.i("mPhotoGallery", "onDoubleTap");
        View vCurrent = this.gallery.getSelectedView();
        if (vCurrent instanceof ZoomImageView) {
            this.gallery.currentImage = (ZoomImageView) vCurrent;
            if (this.gallery.currentImage.getScale() > this.gallery.currentImage.getFitScale())
                this.gallery.currentImage.animateZoom(this.gallery.currentImage.getFitScale(), this.gallery.viewWidth / 2, this.gallery.viewHeight / 2);
            else {
                this.gallery.currentImage.animateZoom(1.0F, this.gallery.viewWidth / 2, this.gallery.viewHeight / 2);
            }
        }
        return true;
    }
}
