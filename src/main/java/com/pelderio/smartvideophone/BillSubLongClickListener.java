/*
 * Consumes long clicks on the attached view by returning true, without doing anything else.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class BillSubLongClickListener implements View.OnLongClickListener {
    final UI_Bill_Sub billSub;

    BillSubLongClickListener(UI_Bill_Sub billSub) {
        this.billSub = billSub;
    }

    public final boolean onLongClick(View src) {
        return true;
    }
}
