/*
 * Consumes every long click on the attached view by returning true without doing anything else, so
 * the press is reported as handled and goes no further.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class BillDetailsLongClickListener implements View.OnLongClickListener {
    final UI_Bill_Details details;

    BillDetailsLongClickListener(UI_Bill_Details details) {
        this.details = details;
    }

    public final boolean onLongClick(View src) {
        return true;
    }
}
