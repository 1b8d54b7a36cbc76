/*
 * When the page listener fires, opens UI_WebInfo with a fixed page address in WEB_URL and a fixed
 * title in WEB_TITLE. That screen uses these extras to load and label its content.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;

import com.pelderio.smartvideophone.circleimage.OnPageClickListener;

final class HomeAdClickListener implements OnPageClickListener {
    final UI_Home home;

    HomeAdClickListener(UI_Home home) {
        this.home = home;
    }

    @Override
    public final void onPageClick() {
        Intent intent = new Intent();
        intent.setClass(this.home, UI_WebInfo.class);
        intent.putExtra("WEB_URL", "http://www.insurer.example/operation.action?operationId=158");
        intent.putExtra("WEB_TITLE", "迪士尼活动专区");
        this.home.startActivity(intent);
    }
}
