/*
 * Click handler that opens the bill list screen from the user bill screen, passing BILL_TYPE "2"
 * as a string extra.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

public final class BillTypeTwoListener implements View.OnClickListener {
    final UI_User_Bill activity;

    public BillTypeTwoListener(UI_User_Bill activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent mIntent = new Intent();
        mIntent.setClass(this.activity, UI_Bill_List.class);
        // The value is a string, so a getIntExtra read on the list screen would get its default
        // instead of 2.
        mIntent.putExtra("BILL_TYPE", "2");
        this.activity.startActivity(mIntent);
    }
}
