package com.pelderio.smartvideophone;

import android.widget.SeekBar;

/**
 * Turns a finished drag on the seek bar into a byte offset in the file and hands it to every
 * reader thread.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final UI_VideoPlay player;

	SeekBarListener(UI_VideoPlay uivideoplay) {
		player = uivideoplay;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
		AppUtils.getInstance();
		AppUtils.logDebug("mPosChanged", "onStartTrackingTouch");
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		AppUtils.getInstance();
		AppUtils.logDebug("mPosChanged", "onStopTrackingTouch");
		// Progress is a percentage of the file length, not of time. For example, 50 on a
		// 2,000,000-byte file gives an offset of 1,000,000. The threads read 0 as "no seek", so the
		// start is byte 1, inside the file header before the first frame.
		long offset = Math.max(1L, (seekbar.getProgress() * player.fileLength)/100);
		player.timingSeekTarget = offset;
		AppUtils.getInstance();
		AppUtils.logDebug("mPosChanged",
				"onStopTrackingTouch  :" + player.timingSeekTarget + "   num:"
						+ player.seekBar.getProgress() + " File Len:"
						+ player.fileLength);
		// Each reader thread clears its own field once it has moved: videoSeekTarget for the video
		// thread, voiceSeekTarget for the voice thread, timingSeekTarget for the timing thread.
		player.videoSeekTarget = offset;
		player.voiceSeekTarget = offset;
		player.seeking = true;
	}
}
