/*
 * Closes the bill list screen by finishing its activity when the attached view is clicked.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class BillListCloseListener implements View.OnClickListener {

    final UI_Bill_List billList;

    BillListCloseListener(UI_Bill_List billList) {
        this.billList = billList;
    }

    public final void onClick(View v) {
        billList.finish();
    }
}
