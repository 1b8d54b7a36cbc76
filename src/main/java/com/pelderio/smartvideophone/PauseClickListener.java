/*
 * Sends each click to togglePlay on the UI_VideoPlay it holds, the same action PlayClickListener
 * takes.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class PauseClickListener implements android.view.View.OnClickListener {
	final UI_VideoPlay video;

	PauseClickListener(UI_VideoPlay uivideoplay) {
		this.video = uivideoplay;
	}

	@Override
	public final void onClick(View view) {
		this.video.togglePlay();
	}
}
