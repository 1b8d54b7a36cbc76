/*
 * Click handler on the user buy screen that opens the web info screen with a fixed promotional
 * page address and a fixed Chinese title. Both are passed as the WEB_URL and WEB_TITLE string
 * extras.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;
import android.view.View;

public final class PromoWebListener implements View.OnClickListener {
    final UI_User_Buy activity;

    public PromoWebListener(UI_User_Buy activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent mIntent = new Intent();
        mIntent.setClass(this.activity, UI_WebInfo.class);
        mIntent.putExtra("WEB_URL", "http://www.insurer.example/operation.action?operationId=158");
        mIntent.putExtra("WEB_TITLE", "迪士尼活动专区");
        this.activity.startActivity(mIntent);
    }
}
