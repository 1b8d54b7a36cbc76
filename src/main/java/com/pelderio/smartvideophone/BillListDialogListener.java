/*
 * Handles a click on the bill list's progress dialog. It dismisses that dialog if one exists, has
 * the list drop its progress state, and then clears the static running flag on BillFetchThread.
 */
package com.pelderio.smartvideophone;

import android.content.DialogInterface;

import com.pelderio.smartvideophone.stream.BillFetchThread;

final class BillListDialogListener implements DialogInterface.OnClickListener {
    final UI_Bill_List billList;

    BillListDialogListener(UI_Bill_List list) {
        this.billList = list;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.billList.progressDialog != null) {
            this.billList.progressDialog.dismiss();
        }
        this.billList.dismissProgress();
        // The flag is static, so clearing it applies to the BillFetchThread class as a whole and
        // not to one thread object.
        BillFetchThread.running = false;
    }
}
