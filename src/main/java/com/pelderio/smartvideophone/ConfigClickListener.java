/*
 * Forwards a view click to the UI_Config instance given at construction by calling its applyConfig
 * method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class ConfigClickListener implements View.OnClickListener {
    final UI_Config config;

    ConfigClickListener(UI_Config config) {
        this.config = config;
    }

    @Override
    public final void onClick(View v) {
        config.applyConfig();
    }
}
