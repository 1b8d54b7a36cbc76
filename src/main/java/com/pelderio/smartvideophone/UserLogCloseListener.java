/*
 * Click handler that finishes the log screen activity it was built with.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class UserLogCloseListener implements View.OnClickListener {
    final UI_User_Log activity;

    UserLogCloseListener(UI_User_Log activity) {
        this.activity = activity;
    }

    // 关闭当前界面
    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
