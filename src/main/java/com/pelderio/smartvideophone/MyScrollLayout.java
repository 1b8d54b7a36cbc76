/*
 * Lays out its children side by side as horizontal pages and moves between them by swiping. A drag
 * scrolls the view directly. On lift, either a fast fling or the page nearest the view's centre
 * picks the target passed to snapToPage, which clamps it, records it in currentPage, starts a
 * Scroller animation and tells the listener. computeScroll then moves the scroll offset frame by
 * frame until the Scroller finishes. A page's offset is its index times this view's width, which
 * matches where onLayout places children when each one measures to that width.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class MyScrollLayout extends ViewGroup {
    private VelocityTracker velocityTracker;
    /**
     * Index of the page last chosen by snapToPage; onMeasure scrolls back to it, so the page is
     * kept across re-measures.
     */
    private int currentPage;
    private IntCallback pageChangeListener;
    private Scroller scroller;
    /**
     * Page the view starts on; it is copied into currentPage when the Scroller is created.
     */
    private int startPage = 0;
    private boolean scrollEnabled = true;
    private float lastX;

    public MyScrollLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public MyScrollLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initScroller(context);
    }

    public MyScrollLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initScroller(context);
    }

    private void initScroller(Context context) {
        currentPage = startPage;
        scroller = new Scroller(context);
    }

    public final void snapToPage(int pageIndex) {
        // Clamps into 0..childCount-1: with 4 children, 7 becomes 3 and -2 becomes 0. With no
        // children the upper bound is -1, so the result is 0.
        int targetPage = Math.max(0, Math.min(pageIndex, getChildCount() - 1));
        // When already aligned no animation starts, but currentPage is still set and the
        // listener is still told.
        currentPage = targetPage;
        if (getScrollX() != getWidth() * targetPage) {
            int deltaX = getWidth() * targetPage - getScrollX();
            // Duration is two milliseconds per pixel, so a 540-pixel move animates for 1080 ms.
            scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX) * 2);
            // The redraw calls computeScroll, which begins stepping the animation.
            invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onSelected(currentPage);
        }
    }

    public final void setPageChangeListener(IntCallback listener) {
        pageChangeListener = listener;
    }

    public final void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is done, which ends the redraw
        // loop. While the animation runs, each frame scrolls to the Scroller's position and posts
        // another redraw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right only when bounds change; GONE children
        // take no space.
        if (changed) {
            int childCount = getChildCount();
            int childLeft = 0;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() != View.GONE) {
                    int childWidth = child.getMeasuredWidth();
                    child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Re-applies the current page's offset at the new width: page 2 at width 1080 scrolls to
        // 2160.
        scrollTo(currentPage * widthSize, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        event.getY();

        if (scrollEnabled) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A tracker is obtained on a DOWN event and released on UP, so it follows one
                    // gesture at a time.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }

                    // Touching during a snap animation stops it, so the finger takes over from the
                    // current position.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    lastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger moves left, which scrolls toward later pages.
                    int deltaX = (int)(lastX - x);
                    boolean shouldScroll = true;

                    // Drags past the first page's left edge or the last page's right edge are
                    // dropped without updating lastX, so a drag never overshoots either end.
                    if (getScrollX() <= 0 && deltaX < 0) {
                        shouldScroll = false;
                    } else if (getScrollX() >= (getChildCount() - 1) * getWidth() && deltaX > 0) {
                        shouldScroll = false;
                    }

                    if (shouldScroll) {
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }

                        lastX = x;
                        scrollBy(deltaX, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int velocityX = 0;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        velocityX = (int)velocityTracker.getXVelocity();
                    }

                    // After computeCurrentVelocity(1000) the velocity is in pixels per second. A
                    // rightward fling faster than 600 goes back a page and a leftward one faster
                    // than 600 goes forward, but only when such a page exists.
                    if (velocityX > 600 && currentPage > 0) {
                        if (scrollEnabled) {
                            snapToPage(currentPage - 1);
                        }
                    } else if (velocityX < -600 && currentPage < getChildCount() - 1) {
                        if (scrollEnabled) {
                            snapToPage(currentPage + 1);
                        }
                    } else {
                        int width = getWidth();
                        // Otherwise the page under the view's centre wins: at width 1080, scrollX
                        // 1700 gives (1700+540)/1080 = 2, while scrollX 1500 gives 1.
                        int targetPage = (getScrollX() + width / 2) / width;
                        snapToPage(targetPage);
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
        }

        // Returns true even when scrolling is disabled, so this view consumes every touch it
        // receives.
        return true;
    }
}
