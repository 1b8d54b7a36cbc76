/*
 * Chooses the user screen on click. It opens UI_User_Log when the saved PHONE_NUM or REG_NUM is
 * missing or blank, and UI_User_Info when both are present.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

final class HomeUserEntryListener implements View.OnClickListener {
    final UI_Home home;

    HomeUserEntryListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.getInstance();
        String rPhone = AppUtils.getPrefString(this.home.getApplicationContext(), "PHONE_NUM", "");
        AppUtils.getInstance();
        String regNum = AppUtils.getPrefString(this.home.getApplicationContext(), "REG_NUM", "");
        Intent intent;
        // Empty-string defaults cover keys that were never saved, and trim makes whitespace-only
        // values count as missing too.
        if (rPhone.trim().equals("") || regNum.trim().equals("")) {
            intent = new Intent();
            intent.setClass(this.home, UI_User_Log.class);
            this.home.startActivity(intent);
            return;
        }
        intent = new Intent();
        intent.setClass(this.home, UI_User_Info.class);
        this.home.startActivity(intent);
    }
}
