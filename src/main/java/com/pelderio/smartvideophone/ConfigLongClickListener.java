/*
 * Long-press listener that runs the "Test" command on the UI_Config screen that created it.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class ConfigLongClickListener implements View.OnLongClickListener{
	final UI_Config configActivity;
	
	ConfigLongClickListener(UI_Config uiConfig)
	{
		configActivity=uiConfig;
	}

	@Override
	public final boolean onLongClick(View view) {
		configActivity.runCommand("Test");
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
