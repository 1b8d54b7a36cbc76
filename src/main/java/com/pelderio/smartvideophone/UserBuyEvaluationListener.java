/*
 * Click handler that passes every tap on its view to the user buy screen's openEvaluation method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

public final class UserBuyEvaluationListener implements View.OnClickListener {
    final UI_User_Buy activity;

    public UserBuyEvaluationListener(UI_User_Buy activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openEvaluation();
    }
}
