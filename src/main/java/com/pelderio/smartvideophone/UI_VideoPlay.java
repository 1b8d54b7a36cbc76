/*
 * Plays back a recorded file whose path comes from the "JPG_path" intent extra. The first tap on
 * the middle button starts four worker runnables on new threads: stream timing, video decode,
 * voice decode and audio playback. Each runnable holds this activity, so all four can reach the
 * volatile playing/paused flags, the two byte buffers, and the shared seek, limit and timestamp
 * fields. Workers send UI updates through sendMessage, which queues a Message on PlayHandler.
 * exit, the back key and onDestroy all clear playing to end playback.
 */
package com.pelderio.smartvideophone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class UI_VideoPlay extends Activity {
	
	/**
	 * This default is overwritten in onCreate by the intent extra, which is null if the extra is
	 * missing.
	 */
	String filePath = "/sdcard/DEMOAPP/Bill/test.h264";
	Bitmap frameBitmap = null;

	SeekBar seekBar;
	ImageButton playButton;
	private ImageButton middlePlayButton;
	ImageView showImage;
	private ImageView voiceImage;
	TextView playTimeText;
	TextView totalTimeText;
	
	/**
	 * These flags are volatile so that writes made on the UI thread become visible to the worker
	 * threads without locking.
	 */
	volatile boolean paused = false;
	volatile boolean playing = false;
	
	/**
	 * 用来刷新UI
	 */
	private PlayHandler handler = new PlayHandler(this);
	
	//================= 文件缓存区 =======================
	// 视频数据
	public ByteArrayOutputStream videoBuffer = new ByteArrayOutputStream();
	// 语音数据
	public ByteArrayOutputStream voiceBuffer = new ByteArrayOutputStream();
	
	//================= 解码部分处理 =======================
	// 视频
	private VideoDecodeThread videoDecodeThread = new VideoDecodeThread(this);
	// 语音
	private VoiceDecodeThread voiceDecodeThread = new VoiceDecodeThread(this);
	//================= 播放部分处理 =======================
	private AudioPlayThread audioPlayThread = new AudioPlayThread(this);

	//=================== 视频读取 ========================
	// 时钟
	public VideoTimingThread streamThread = new VideoTimingThread(this);
	
	/**
	 * Only arg1 is set, so the receiver sees arg2 as 0. The overload below also carries a time
	 * value in arg2.
	 */
	public final void sendMessage(int msgId) {
		Message msg = new Message();
		msg.arg1 = msgId;
		handler.sendMessage(msg);
	}
	public final void sendMessage(int msgId, int time) {
		Message msg = new Message();
		msg.arg1 = msgId;
		msg.arg2 = time;
		handler.sendMessage(msg);
	}
	
	Object lock = new Object();
	long readLimit = 0;
	long videoSeekTarget = 0;
	long voiceSeekTarget = 0;
	long timingSeekTarget = 0;
	long fileLength = 0;
	boolean seeking = false;
	boolean finished = false;
	long totalDuration = 0;
	long startTimestamp = 0;
	long endTimestamp = 0;
	
	/**
	 * Only the first call, while playing is false, starts threads; later calls just flip paused.
	 * Once exit or back has cleared playing, a new call starts threads again on the same runnable
	 * objects and the same buffers.
	 */
	public final void togglePlay() {
		// The centre button is hidden on every call, whether playback is starting or pausing.
		middlePlayButton.setVisibility(View.INVISIBLE);
		if (!playing) {
			playButton.setBackgroundResource(R.drawable.ibtn_video_pause);
			playing = true;
			paused = false;

			new Thread(streamThread).start();   

			new Thread(videoDecodeThread).start();
			new Thread(voiceDecodeThread).start();
			new Thread(audioPlayThread).start();
			
			 
		} else {
			// Worked case: paused goes from false to true, the play icon is shown, and the workers
			// read the new value through the volatile field.
			paused = !paused;
			if (paused) { 
				playButton.setBackgroundResource(R.drawable.ibtn_video_play);
			} else {
				playButton.setBackgroundResource(R.drawable.ibtn_video_pause);
			}
		}
	}

	/**
	 * Worker threads call this when playback ends or the file cannot be read, so it may run several
	 * times and from any thread. It stops every thread loop and leaves the last frame on screen.
	 */
	public final void exit() {
		playing = false;
		finished = true;
		sendMessage(1);
	}
	
	@Override
	public void onBackPressed() {
		// Clearing playing before leaving lets the worker loops that poll it wind down. onDestroy
		// clears it again in case the activity ends another way.
		playing = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_video_play);
		
		((TextView) findViewById(R.id.txt)).setText("视频");
		Button backBtn = (Button) this.findViewById(R.id.leftBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new FinishClickListener(this));
		
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		playButton = (ImageButton) findViewById(R.id.imageButton_play);
		middlePlayButton = (ImageButton) findViewById(R.id.imageButton_middle_play);
		playTimeText = (TextView) findViewById(R.id.txt_playtime);
		totalTimeText = (TextView) findViewById(R.id.txt_totaltime);
		showImage = (ImageView) findViewById(R.id.showui_imageview);
		voiceImage = (ImageView) findViewById(R.id.imageButton_voice);
		
		middlePlayButton.setOnClickListener(new PlayClickListener(this));
		playButton.setOnClickListener(new PauseClickListener(this));
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
		Intent intent = getIntent();
		// The path arrives under the key "JPG_path" even though it names a video file.
		filePath = intent.getStringExtra("JPG_path");
	}
	

	protected void onDestroy() {
		playing = false;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
