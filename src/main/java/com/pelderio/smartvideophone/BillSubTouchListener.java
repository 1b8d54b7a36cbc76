/*
 * Swallows every touch event on the attached view by returning true, so the view's own touch
 * handling, such as clicks, never runs.
 */
package com.pelderio.smartvideophone;

import android.view.MotionEvent;
import android.view.View;

final class BillSubTouchListener implements View.OnTouchListener {
    final UI_Bill_Sub billSub;

    BillSubTouchListener(UI_Bill_Sub billSub) {
        this.billSub = billSub;
    }

    public final boolean onTouch(View src, MotionEvent evt) {
        return true;

    }
}
