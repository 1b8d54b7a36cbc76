/*
 * Skip button for the help tour: if a handler exists it removes its pending messages whose what is
 * 0, then finishes UI_HelpAnim.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class HelpAnimSkipListener implements View.OnClickListener {
    final UI_HelpAnim anim;

    HelpAnimSkipListener(UI_HelpAnim anim) {
        this.anim = anim;
    }

    @Override
    public final void onClick(View v) {
        if (this.anim.handler != null) {
            this.anim.handler.removeMessages(0);
        }
        this.anim.finish();
    }
}
