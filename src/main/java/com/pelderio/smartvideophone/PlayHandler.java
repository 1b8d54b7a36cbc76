/*
 * Applies playback updates from the worker threads to UI_VideoPlay's views on the handler's
 * thread. The sender picks the action with msg.arg1 and passes a value in arg2. Code 1 shows
 * player.frameBitmap, 2 resets the seek bar and 3 sets its progress. Code 4 shows the total
 * duration and 18 shows the elapsed time; other codes are ignored.
 */
package com.pelderio.smartvideophone;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

final class PlayHandler extends Handler {
    final UI_VideoPlay player;

     PlayHandler(UI_VideoPlay uivideoplay) {
        super();
        player = uivideoplay;
    }

    @Override
	public final void dispatchMessage(Message msg) {
        // The base dispatch runs first, so any callback or handleMessage acts before the switch
        // below.
        super.dispatchMessage(msg);
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        switch (arg1) {
            default:
                return;
            case 1:
                // After playback has finished the last frame is set as the background instead of
                // the image source.
                if (player.finished) {
                    player.showImage.setImageBitmap(null);
                    BitmapDrawable bitmapdrawable = new BitmapDrawable(player.frameBitmap);
                    player.showImage.setBackgroundDrawable(bitmapdrawable);
                    return;
                } else {
                    player.showImage.setBackgroundDrawable(null);
                    player.showImage.setImageBitmap(player.frameBitmap);
                    return;
                }

            case 3:
                // Progress 100 is sent when VideoTimingThread ends, so the play icon is restored
                // at the end of the file.
                if (arg2 == 100)
                    player.playButton.setBackgroundResource(R.drawable.ibtn_video_play);
                // The listener is detached while progress is set in code and a new one is attached
                // afterwards, so SeekBarListener never sees this change.
                player.seekBar.setOnSeekBarChangeListener(null);
                player.seekBar.setProgress(msg.arg2);
                player.seekBar.setOnSeekBarChangeListener(new SeekBarListener(player));
                return;

            case 2:
                player.seekBar.setMax(100);
                player.seekBar.setOnSeekBarChangeListener(null);
                player.seekBar.setProgress(0);
                player.seekBar.setOnSeekBarChangeListener(new SeekBarListener(player));
                return;

            case 4:
                // totalDuration is in seconds; for example 3725 becomes "01:02:05 ".
                String totalText = String.format("%02d:%02d:%02d ", player.totalDuration / 3600L, (player.totalDuration % 3600L) / 60L, player.totalDuration % 60L);
                player.totalTimeText.setText(totalText);
                return;

            case 18:
                // arg2 carries elapsed seconds and is formatted the same way as the total time.
                String playText = String.format("%02d:%02d:%02d ", arg2 / 3600, arg2 % 3600 / 60, arg2 % 60);
                player.playTimeText.setText(playText);
                return;
        }
    }
}
