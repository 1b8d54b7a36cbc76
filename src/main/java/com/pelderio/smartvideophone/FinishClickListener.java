/*
 * Closes the playback screen on click by calling finish on the UI_VideoPlay it was given.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class FinishClickListener implements android.view.View.OnClickListener {
	final UI_VideoPlay player;

	FinishClickListener(UI_VideoPlay uivideoplay) {
		player = uivideoplay;
	}

	@Override
	public final void onClick(View view) {
		player.finish();
	}
}
