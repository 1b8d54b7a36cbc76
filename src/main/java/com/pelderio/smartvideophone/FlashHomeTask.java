/*
 * Runnable that opens UI_Home from UI_Flash with FirstReg set to true and applies the zoom_in
 * animation on both sides. It then finishes the flash screen so that back does not return to it.
 */
package com.pelderio.smartvideophone;

import android.content.Intent;

final class FlashHomeTask implements Runnable {
    final UI_Flash flash;

    FlashHomeTask(UI_Flash flash) {
        this.flash = flash;
    }

    @Override
    public final void run() {
        Intent openHomeIntent = new Intent(this.flash, UI_Home.class);
        openHomeIntent.putExtra("FirstReg", true);
        this.flash.startActivity(openHomeIntent);
        this.flash.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_in);
        this.flash.finish();
    }
}
