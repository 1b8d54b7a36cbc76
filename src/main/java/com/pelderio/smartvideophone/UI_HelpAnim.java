/*
 * Plays numbered raw media clips next to a swipeable page layout. The "auto" intent extra picks
 * the mode. In manual mode scrolling is enabled and onSelected maps page i to clip i+1 through
 * playVideo. In auto mode startAutoPlay and sendDelayedMessage post messages to HelpAnimHandler,
 * with a clip index in arg1, while autoPlay is true and the handler is still set. Before creating
 * a new player, playVideo stops and releases the one currently held.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 帮助动画界面：auto 为 true 时自动播放，否则手动滑动逐页播放
 */
public class UI_HelpAnim extends Activity implements IntCallback {

	MyScrollLayout scrollLayout;

	//滑动页面索引
	private int pageCount;
	private int currentPage;
	/**
	 * One-based clip number played first in manual mode.
	 */
	private int currentVideo = 1;

	/**
	 * onDestroy sets this to null, after which startAutoPlay and sendDelayedMessage post nothing.
	 */
	HelpAnimHandler handler = new HelpAnimHandler(this);

    private boolean autoPlay = false;

	/**
	 * Only one player reference is held; playVideo and onDestroy stop and release it before
	 * replacing or dropping it.
	 */
	private MediaPlayer mediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.helpanimui);

		TextView textView = (TextView) findViewById(R.id.txt);
		textView.setText("帮助页面");

		Button button = (Button) findViewById(R.id.leftBtn);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new HelpAnimSkipListener(this));

		// Auto-play is started here and again below when the intent asks for it; each start
		// drops the start message still queued, and manual mode drops it too.
		autoPlay = true;
		startAutoPlay();

		Intent intent = getIntent();
		boolean isauto = intent.getBooleanExtra("auto", false);

		if(isauto) {
		    autoPlay = true;
		    startAutoPlay();
		} else {
		    autoPlay = false;
		    handler.removeMessages(0);
		    currentVideo = 1;
		    // Clip 1 goes with page 0, which is the value currentPage is given below.
		    playVideo(currentVideo);
		}

        scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout_login_guide);
        pageCount = scrollLayout.getChildCount();
        currentPage = 0;
        
        // In auto mode the listener is never registered and swiping is disabled, so the layout
        // does not drive onSelected.
        if(!autoPlay) {
            scrollLayout.setPageChangeListener(this);
        }

        scrollLayout.setScrollEnabled(!autoPlay);
	}

	@Override
	public final void onSelected(int index) {
		// For example, swiping from page 0 to page 2 sets currentPage to 2 and plays clip 3.
		// Reselecting the current page does not restart its clip.
		if (index >= 0 && index <= pageCount - 1) {
			if (currentPage != index) {
				currentPage = index;
				playVideo(currentPage + 1);
			}
		}
	}

	private void startAutoPlay() {
        if (autoPlay && handler != null) {
            // A new Message has what = 0, which is why removeMessages(0) matches these messages;
            // arg1 carries index 1.
            Message msg = new Message();
            msg.arg1 = 1;
            msg.arg2 = 0;

            handler.removeMessages(0);
            handler.sendMessage(msg);
        }
    }

    /**
     * Queues a what-0 message with arg1 = index after delay milliseconds. It does nothing once
     * auto mode is off or the handler is cleared.
     */
    public final void sendDelayedMessage(int index, long delay) {
        if (autoPlay && handler != null) {
            Message msg = new Message();
            msg.arg1 = index;
            msg.arg2 = 0;

            handler.sendMessageDelayed(msg, delay);
        }
    }

    public final void playVideo(int index) {
		// Each case releases the previous player before creating the next, so two clips are not
		// played together. An index outside 1..8 leaves the current player as it is.
		switch (index) {
		case 1:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v1);
			mediaPlayer.start();
			break;
		case 2:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v2);
			mediaPlayer.start();
			break;
		case 3:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v3);
			mediaPlayer.start();
			break;
		case 4:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v4);
			mediaPlayer.start();
			break;
		case 5:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, R.raw.v5);
			mediaPlayer.start();
			break;
		case 6:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v6);
			mediaPlayer.start();
			break;
		case 7:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v7);
			mediaPlayer.start();
			break;
		case 8:
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = null;
			mediaPlayer = MediaPlayer.create(this, R.raw.v8);
			mediaPlayer.start();
			break;
		}
	}

	@Override
    public void onBackPressed() {
        if (handler != null) {
            // Dropping pending what-0 messages before finishing means no queued auto-play step is
            // delivered to the closing activity.
            handler.removeMessages(0);
        }

        finish();
        super.onBackPressed();
    }

    @Override
	protected void onDestroy() {
		// Releasing here frees the player even if a clip is still playing when the screen closes.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		handler = null;
		super.onDestroy();
	}

}
