/*
 * Opens the file, retrying every 10 ms, then loops while player.playing. Each pass applies a
 * pending voiceSeekTarget, waits while the pointer is past readLimit, and reads up to 10,240
 * bytes. It takes at most one frame from each read, then continues reading from just after that
 * frame. The lock shared with AudioPlayThread guards every change to voiceBuffer. When playing
 * stops it closes the file and calls player.exit.
 */
package com.pelderio.smartvideophone;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Collects the 38-byte voice frames that follow "HDTK" markers into player.voiceBuffer, for
 * AudioPlayThread to play.
 */
final class VoiceDecodeThread extends Thread {
	final UI_VideoPlay player;
	private RandomAccessFile file = null;
	private final int bufferSize;
	private int frameIndex;
	private int readCount;
	private byte[] readBuffer;
	private byte[] frameBuffer;

	VoiceDecodeThread(UI_VideoPlay uivideoplay) {
		super();
		player = uivideoplay;
		bufferSize = 10240;
		readBuffer = new byte[bufferSize];
		frameBuffer = new byte[38];
		readCount = 0;
		frameIndex = 0;
	}

	@Override
	public final void run() {
		while (player.playing) {
			try {
				file = new RandomAccessFile(player.filePath, "r");
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}
			break;
		}

		AppUtils.getInstance();
		AppUtils.logDebug("mVoiceDataUnPackThread", "Start run");
		while (player.playing) {
			try {
				if (player.paused) {
					Thread.sleep(10L);
				} else {
					if (player.voiceSeekTarget != 0L) {
						// Resetting under the lock keeps AudioPlayThread from taking frames queued
						// before the jump.
						synchronized (player.lock) {
							player.voiceBuffer.reset();
						}
						file.seek(player.voiceSeekTarget);
						player.voiceSeekTarget = 0L;
						AppUtils.getInstance();
						AppUtils.logDebug("mVoiceDataUnPackThread", "Changed");
					}
					// Voice is held back, like video, until VideoTimingThread moves readLimit past
					// the current position.
					if (file.getFilePointer() > player.readLimit) {
						Thread.sleep(10L);
						AppUtils.getInstance();
						AppUtils.logDebug("mVoiceDataUnPackThread", "wait");
						continue;
					}
					readCount = file.read(readBuffer);

					if (readCount <= 0) {
						Thread.sleep(10L);
					} else {
						int idx = 0;
						// each voice frame follows an "HDTK" marker
						while (idx <= readCount - 4) {
							if (player.paused
									|| player.voiceSeekTarget != 0L) {
								break;
							}
							if (readBuffer[idx] == 'H' && readBuffer[idx + 1] == 'D'
									&& readBuffer[idx + 2] == 'T' && readBuffer[idx + 3] == 'K') {
								// The pointer is at the end of the read, so this moves it to just
								// past the marker. Reading 10,240 bytes from 50,000 leaves it at
								// 60,240; a marker at index 100 gives 50,104.
								file.seek(file.getFilePointer() - readCount + 0x4 + idx);
								int len = file.read(frameBuffer);
								AppUtils.getInstance();
								AppUtils.logDebug("mVoiceDataUnPackThread",	"read len :" + len);

								// Only a full 38-byte frame is queued; a shorter read at the end
								// of the file is dropped, though the pointer has still moved.
								if (len == 0x26) {
										synchronized (player.lock) {
											player.voiceBuffer.write(
													frameBuffer, 0, 0x26);
											AppUtils.getInstance();
											AppUtils.logDebug("mVoiceDataUnPackThread", "write data");
										}

									Thread.sleep(10L);
								}
								// Stopping at the first marker means the next read starts right
								// after this frame. If a read has no marker, the whole chunk is
								// skipped.
								break;
							}
							idx++;
						}
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		if (file != null) {
			try {
				file.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		player.exit();
	}
}
