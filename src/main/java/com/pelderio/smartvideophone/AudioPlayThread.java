/*
 * Runs the audio side of playback in one loop that lasts while player.playing is true. While
 * paused it polls every 10 ms. Otherwise it takes the whole contents of player.voiceBuffer under
 * player.lock and plays it frame by frame, and it stops early when player.seeking is set. When the
 * loop ends it stops and releases the track it opened at the start of run.
 */
package com.pelderio.smartvideophone;

import android.media.AudioTrack;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.pelderio.smartvideophone.tianan.Codec;

/**
 * Drains the voice frames that VoiceDecodeThread collects in player.voiceBuffer, decodes each 38-byte
 * frame with Codec and plays the result through an AudioTrack.
 */
public final class AudioPlayThread extends Thread {
	final UI_VideoPlay player;
	protected AudioTrack audioTrack = null;
	protected byte[] inputData= null;
	protected int bufferSize;
	protected int frameSize;
	protected byte[] pcmBuffer;
	protected byte[] decodeBuffer;
	
	public AudioPlayThread(UI_VideoPlay videoPlay) {
		super();
		// Receives the PCM that Codec.decode produces for one frame, which is then written to the
		// track; it is reused for every frame.
		decodeBuffer = new byte[1024];
		// Must equal the frame size VoiceDecodeThread appends to voiceBuffer, or the frame offsets
		// computed in run would split frames.
		frameSize = 38;
		player = videoPlay;
	}

	private boolean initAudioTrack()  {
		try {
			bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Uses 8000 Hz mono 16-bit PCM on the music stream in streaming mode, with the
			// platform's minimum buffer. The same rate and config must be passed to
			// getMinBufferSize.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			pcmBuffer = new byte[bufferSize];
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false makes run end before the loop, so no audio is played for this
			// session.
			return false;
		}
		audioTrack.play();
		return true;
	}

	@Override
	public final void run() {
		if (!initAudioTrack()) {
			return;
		}
		AppUtils.getInstance();
		AppUtils.logDebug("AudioPlayThread", "init");
		while (this.player.playing) {
			if (player.paused) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// Copying and resetting under the same lock VoiceDecodeThread holds while
				// appending means no frame arrives between the copy and the reset and is lost.
				synchronized (this.player.lock){
					inputData = this.player.voiceBuffer.toByteArray();
					// bufferSize is reused here as the number of bytes taken, replacing the track
					// buffer size set in initAudioTrack.
					bufferSize = this.player.voiceBuffer.size();
					AppUtils.getInstance();
					AppUtils.logDebug("AudioPlayThread", "get data ");
					this.player.voiceBuffer.reset();
				}
				if (bufferSize > 0) {
					// Integer division plays only whole frames: 100 bytes gives 2 frames (76
					// bytes), and the remaining 24 bytes go with the reset.
					for (int i = 0; i < bufferSize / frameSize; i++) {
						// A seek drops the rest of this batch so audio from before the jump is not
						// heard; clearing the flag here means only one batch is cut short per
						// seek.
						if (this.player.seeking) {
							this.player.seeking = false;
							break;
						}
						int decodedLength = Codec.getInstance().decode(inputData, i * frameSize, frameSize, decodeBuffer, 0);
						audioTrack.write(decodeBuffer, 0, decodedLength);
						AppUtils.getInstance();
						AppUtils.logDebug("AudioPlayThread", "Play pos is  " + i * frameSize + " decode len " + decodedLength);
					}
				} else {
					try {
						AppUtils.getInstance();
						AppUtils.logDebug("AudioPlayThread", "data -1");
						Thread.sleep(1L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		AppUtils.getInstance();
		AppUtils.logDebug("AudioPlayThread", "finish");
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
	}
}
