/*
 * An ImageView that draws its bitmap through baseMatrix followed by suppMatrix, which holds the
 * zoom and pan. setImageBitmap fits the bitmap into the view size given to the constructor. zoomTo
 * sets an absolute scale, clamped between minScale and maxScale, then re-centres the image or
 * pulls its edges back to the view's. animateZoom spreads a zoom over 200 ms through ZoomAnimator
 * frames on the view's handler. getScale reads the scale from suppMatrix and also refreshes
 * minScale. The back key zooms back to scale 1 before it is allowed through.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

public final class ZoomImageView extends ImageView {

    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * baseMatrix starts as the identity and is applied first; suppMatrix carries the zoom and pan
     * on top of it.
     */
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * computeMatrix refills and returns this same object, so its result must not be kept across
     * calls.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * This is a scratch array for reading suppMatrix; index 0 is the x scale.
     */
    private final float[] matrixValues = new float[9];
    private int bitmapHeight;
    private int bitmapWidth;
    protected Bitmap bitmap = null;
    int pointerIndex = -1;
    int secondPointerIndex = -1;
    /**
     * This is the scale that fits the whole bitmap into the constructor's view size. It is set in
     * setImageBitmap and is 0 until then.
     */
    private float fitScale;
    /**
     * This lower zoom bound is refreshed only by getScale, so zoomTo's clamp uses the value from
     * the last getScale call. It is 0 before the first call.
     */
    float minScale;
    float maxScale = 2.f;
    /**
     * The handler is bound to the looper of the thread that builds the view, so ZoomAnimator
     * frames run on that thread.
     */
    protected Handler handler = new Handler();
    float scrollOffset = 0.f;

    public ZoomImageView(Context context, int width, int height, int viewWidth, int viewHeight) {
        super(context);

        this.bitmapHeight = height;
        this.bitmapWidth = width;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;

        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * postConcat applies suppMatrix after baseMatrix, so zoom and pan act in screen space.
     */
    private Matrix computeMatrix() {
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.suppMatrix);
        return this.displayMatrix;
    }

    public final float getFitScale() {
        return this.fitScale;
    }

    /**
     * The translation is added after the existing zoom, so dx and dy are in screen pixels.
     */
    public final void translateBy(float dx, float dy) {
        this.suppMatrix.postTranslate(dx, dy);
        setImageMatrix(computeMatrix());
    }

    protected final void zoomTo(float scale, float centerX, float centerY) {
        if (scale > this.maxScale) {
            scale = this.maxScale;
        } else if (scale < this.minScale) {
            scale = this.minScale;
        }
        // suppMatrix is scaled by the ratio of target to current scale. For example, a current
        // scale of 0.5 and a target of 1.5 apply a factor of 3 about the centre point.
        float deltaScale = scale / getScale();
        this.suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(computeMatrix());
        // This step is skipped until setImageBitmap has stored a bitmap.
        if (this.bitmap != null) {
            Matrix matrix = computeMatrix();
            // The bitmap's bounds are mapped through the full matrix to find where the bitmap sits
            // in the view.
            RectF rect = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            matrix.mapRect(rect);
            float height = rect.height();
            float width = rect.width();
            float deltaX = 0.f;
            float deltaY = 0.f;
            int viewHeight = getHeight();
            // An image shorter than the view is centred vertically; a taller one with a gap at the
            // top or bottom is pulled back to that edge. For example, with view height 800, an
            // image 400 high with top 100 moves by (800-400)/2-100 = 100.
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
            int viewWidth = getWidth();
            // The same rule applies horizontally: a narrow image is centred, and a wide one has
            // any left or right gap closed.
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            translateBy(deltaX, deltaY);
            setImageMatrix(computeMatrix());
        }
    }

    public final int getBitmapWidth() {
        return this.bitmapWidth;
    }

    protected final void animateZoom(float scale, float centerX, float centerY) {
        // The speed is the scale change per millisecond over ZoomAnimator's 200 ms. For example,
        // zooming from 1 to 2 gives 0.005.
        float speed = (scale - getScale()) / 200;
        float oldScale = getScale();
        long startTime = System.currentTimeMillis();
        // The first frame runs on a later pass of the handler's message loop, not inside this
        // call.
        handler.post(new ZoomAnimator(this, startTime, oldScale, speed, centerX, centerY));
    }

    public final int getBitmapHeight() {
        return this.bitmapHeight;
    }

    protected final float getScale() {
        this.suppMatrix.getValues(this.matrixValues);
        // For example, a view width of 720 and a bitmap width of 1440 give a minimum scale of
        // 720/2/1440 = 0.25.
        this.minScale = this.viewWidth / 2.0F / this.bitmapWidth;
        // Only the x scale is read, which is enough because zoomTo scales both axes by the same
        // factor.
        return this.matrixValues[0];
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking the back key lets onKeyUp decide whether back only zooms out.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // Above scale 1, back zooms to 1 about the view centre and is consumed; otherwise the
            // key goes on to the default handling.
            if (getScale() > 1.0F) {
                zoomTo(1.0F, getWidth() / 2.0F, getHeight() / 2.0F);
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;

        // For example, a 720x1280 view and a 1440x1920 bitmap give min(0.5, 0.667) = 0.5, so the
        // bitmap's width fills the view.
        fitScale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        zoomTo(fitScale, viewWidth / 2.0F, viewHeight / 2.0F);

        // This is the displayed size after the fit; it is used below only when the view has not
        // been laid out yet.
        float scaleWidth = getScale() * bitmapWidth;
        float scaleHeight = getScale() * bitmapHeight;

        float deltaX = 0.f;
        float deltaY = 0.f;
        // Before layout zoomTo has no size to centre in, so leftover space is split evenly here.
        if (getWidth() == 0 && viewWidth - scaleWidth > 0) {
            deltaX = (viewWidth - scaleWidth) / 2;
        }
        if (getHeight() == 0 && viewHeight - scaleHeight > 0) {
            deltaY = (viewHeight - scaleHeight) / 2;
        }
        translateBy(deltaX, deltaY);
        setImageMatrix(computeMatrix());
    }
}
