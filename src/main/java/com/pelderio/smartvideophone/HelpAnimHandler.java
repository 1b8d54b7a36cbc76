/*
 * Drives the step-by-step help tour on UI_HelpAnim. Each message carries a step number from 1 to 8
 * in arg1. For that step the handler plays the matching video, snaps the scroll layout to page
 * step minus one, and passes the next step number with its delay to sendDelayedMessage.
 */
package com.pelderio.smartvideophone;

import android.os.Handler;
import android.os.Message;

final class HelpAnimHandler extends Handler {
    final UI_HelpAnim anim;

    HelpAnimHandler(UI_HelpAnim anim) {
        this.anim = anim;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only arg1 is read, and msg.what is ignored; values outside 1..8 fall to default, and no
        // further step is scheduled.
        int video = msg.arg1;
        switch (video) {
            // Example: arg1 3 plays video 3, shows page 2 and asks for step 4 after 11010 ms;
            // every step through 7 follows this pattern with its own delay.
            case 1:
                this.anim.playVideo(1);
                this.anim.scrollLayout.snapToPage(0);
                this.anim.sendDelayedMessage(2, 13010L);
                break;
            case 2:
                this.anim.playVideo(2);
                this.anim.scrollLayout.snapToPage(1);
                this.anim.sendDelayedMessage(3, 16010L);
                break;
            case 3:
                this.anim.playVideo(3);
                this.anim.scrollLayout.snapToPage(2);
                this.anim.sendDelayedMessage(4, 11010L);
                break;
            case 4:
                this.anim.playVideo(4);
                this.anim.scrollLayout.snapToPage(3);
                this.anim.sendDelayedMessage(5, 10010L);
                break;
            case 5:
                this.anim.playVideo(5);
                this.anim.scrollLayout.snapToPage(4);
                this.anim.sendDelayedMessage(6, 9010L);
                break;
            case 6:
                this.anim.playVideo(6);
                this.anim.scrollLayout.snapToPage(5);
                this.anim.sendDelayedMessage(7, 11010L);
                break;
            case 7:
                this.anim.playVideo(7);
                this.anim.scrollLayout.snapToPage(6);
                this.anim.sendDelayedMessage(8, 10010L);
                break;
            // Last step: nothing is scheduled, so the tour stays on page 7.
            case 8:
                this.anim.playVideo(8);
                this.anim.scrollLayout.snapToPage(7);
                break;
            default:
                break;
        }
    }
}
