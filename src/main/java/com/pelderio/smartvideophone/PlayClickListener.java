/*
 * Sends each click to togglePlay on the UI_VideoPlay it holds, the same action PauseClickListener
 * takes.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class PlayClickListener implements android.view.View.OnClickListener {
	final UI_VideoPlay player;

	PlayClickListener(UI_VideoPlay uivideoplay) {
		player = uivideoplay;
	}

	@Override
	public final void onClick(View view) {
		player.togglePlay();
	}
}
