/*
 * Toggles zoom on double tap in the photo gallery. If the selected view is a ZoomImageView, it
 * becomes the gallery's current image and switches to matrix scaling. The view then animates to
 * its fit scale when zoomed beyond it, or to scale 1 otherwise, centred on half the gallery's view
 * width and height. The tap is always reported as handled.
 */
package com.pelderio.smartvideophone;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class PhotoGalleryGestureListener extends GestureDetector.SimpleOnGestureListener {

    final mPhotoGallery gallery;

    private PhotoGalleryGestureListener(mPhotoGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor over the
     * private one.
     */
    PhotoGalleryGestureListener(mPhotoGallery gallery, byte ignored) {
        this(gallery);
    }

    public final boolean onDoubleTap(MotionEvent e) {
        Log.i("mPhotoGallery", "onDoubleTap");
        View vCurrent = gallery.getSelectedView();
        if (vCurrent instanceof ZoomImageView) {
            gallery.currentImage = (ZoomImageView) vCurrent;
            gallery.currentImage.setScaleType(ImageView.ScaleType.MATRIX);

            // For example, with a fit scale of 0.5, a current scale of 1.2 animates back to 0.5,
            // while a scale of 0.5 animates up to 1.
            if (gallery.currentImage.getScale() > gallery.currentImage.getFitScale())
                gallery.currentImage.animateZoom(gallery.currentImage.getFitScale(), gallery.viewWidth / 2, gallery.viewHeight / 2);
            else {
                gallery.currentImage.animateZoom(1.0f, gallery.viewWidth / 2, gallery.viewHeight / 2);
            }
        }
        return true;
    }
}
