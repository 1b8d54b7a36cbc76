/*
 * ListView whose vertical over-scroll can run up to 200 density-independent pixels past either
 * end. Each constructor stores the context and computes that distance in pixels before any
 * scrolling happens. overScrollBy then swaps the computed distance in for the vertical limit it
 * receives, and passes every other argument through unchanged.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BounceListView extends ListView {
    private Context context;
    private int bounceDistance;

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        initBounceDistance();
    }

    public BounceListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initBounceDistance();
    }

    public BounceListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        initBounceDistance();
    }

    private void initBounceDistance() {
        float density = context.getResources().getDisplayMetrics().density;
        // On a screen with density 1.5 this gives 200 × 1.5 = 300 pixels; the cast drops any
        // fraction.
        bounceDistance = (int)(200 * density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, bounceDistance, isTouchEvent);
    }
}
