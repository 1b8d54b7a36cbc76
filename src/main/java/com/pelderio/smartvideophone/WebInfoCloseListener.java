/*
 * Closes the web info screen by finishing its activity when the attached view is clicked.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class WebInfoCloseListener implements View.OnClickListener {

    final UI_WebInfo webInfo;

    WebInfoCloseListener(UI_WebInfo webInfo){
        this.webInfo = webInfo;
    }

    public final void onClick(View v) {
        webInfo.finish();
    }
}
