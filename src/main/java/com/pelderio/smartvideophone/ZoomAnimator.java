/*
 * Animates a ZoomImageView's scale in a straight line over 200 ms by posting itself to the view's
 * handler. Each run takes the time elapsed since startTime, caps it at the duration, and zooms to
 * startScale plus scaleSpeed times that time about a fixed focus point.
 */
package com.pelderio.smartvideophone;

final class ZoomAnimator implements Runnable {

    final ZoomImageView view;

    private final float duration = 200.0F;
    private final float focusX;
    private final float focusY;
    private final float scaleSpeed;
    private final float startScale;
    private final long startTime;

    ZoomAnimator(ZoomImageView imageView, long startTime, float startScale, float scaleSpeed, float focusX, float focusY) {
        this.view = imageView;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleSpeed = scaleSpeed;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    public final void run() {
        long currentTime = System.currentTimeMillis();
        // Capping at 200 makes the last frame land exactly on the target. For example, a start of
        // 1 with a speed of 0.0025 per ms reaches 1.5 at 200 ms.
        float elapsedTime = Math.min(this.duration, (float) (currentTime - this.startTime));
        this.view.zoomTo(this.startScale + this.scaleSpeed * elapsedTime, this.focusX, this.focusY);
        // The frame is reposted until the full duration has passed; the capped frame ends the
        // loop.
        if (elapsedTime < this.duration)
            this.view.handler.post(this);
    }
}
