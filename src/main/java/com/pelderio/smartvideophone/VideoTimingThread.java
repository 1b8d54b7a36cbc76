/*
 * Opens the file and records fileLength, then reads the 18-byte header for the start and end
 * timestamps and sends message 4 with the total duration. It sets readLimit to 0 and sends message
 * 2 to reset the seek bar. In the main loop each pass reads up to 102,400 bytes and moves
 * readLimit just past the first timestamp marker found. It then sends the elapsed seconds as
 * message 18. At end of file it sends progress 100, closes the file and calls player.exit.
 */
package com.pelderio.smartvideophone;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Sets the playback pace by reading "Mtime" timestamps and sleeping for the gap between them. It
 * publishes player.readLimit, the file position the decoder threads may not read past.
 */
final class VideoTimingThread extends Thread {
	final UI_VideoPlay player;
	private RandomAccessFile file = null;
	private final int bufferSize;
	private long currentTime;
	private long prevTime;
	private int readLength;
	private byte[] buffer;
	private byte[] timeBytes;
	private byte[] header;
	private long systemTime;
	private long lastTickMillis;

	VideoTimingThread(UI_VideoPlay uivideoplay) {
		super();
		player = uivideoplay;
		bufferSize = 102400;
		buffer = new byte[bufferSize];
		readLength = 0;
		prevTime = 0L;
		currentTime = 0L;
		timeBytes = new byte[4];
		header = new byte[18];
		systemTime = 0L;
		lastTickMillis = 0L;
	}

	@Override
	public final void run() {
		while (player.playing) {
			try {
				File videoFile = new File(player.filePath);
				file = new RandomAccessFile(player.filePath, "r");
				// fileLength feeds the byte-percentage progress in VideoDecodeThread and the seek
				// offset in SeekBarListener.
				player.fileLength = videoFile.length();
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				// A missing file ends playback at once, while the two decode threads retry
				// instead.
				player.exit();
				return;
			}

			try {
				file.seek(0L);
				int headerLength = file.read(header);
				// Shorter reads close the file and retry every 100 ms until all 18 header bytes
				// are read.
				if (headerLength == 18) {
					// file header: "Etime" + end timestamp, "Stime" + start timestamp
					if (header[0] == 'E' && header[1] == 't'
							&& header[2] == 'i' && header[3] == 'm'
							&& header[4] == 'e' && header[9] == 'S'
							&& header[10] == 't' && header[11] == 'i'
							&& header[12] == 'm') {
						// Layout: "Etime" in bytes 0 to 4, end timestamp in 5 to 8, "Stim" checked
						// in 9 to 12, start timestamp in 14 to 17.
						System.arraycopy(header, 5, timeBytes, 0, 4);
						AppUtils.getInstance();
						player.endTimestamp = AppUtils.bytesToInt(timeBytes);
						System.arraycopy(header, 14, timeBytes, 0, 4);
						AppUtils.getInstance();
						player.startTimestamp = AppUtils.bytesToInt(timeBytes);
						// Timestamps are treated as milliseconds: a start of 1,000 and an end of
						// 3,726,000 give 3725 seconds.
						player.totalDuration = (player.endTimestamp - player.startTimestamp) / 1000;
						AppUtils.getInstance();
						AppUtils.logDebug("systime",
								" first time " + player.startTimestamp);
						AppUtils.getInstance();
						AppUtils.logDebug("systime",
								" end time " + player.endTimestamp);
						AppUtils.getInstance();
						AppUtils.logDebug("systime",
								" total time " + player.totalDuration);
						file.seek(0L);
						player.sendMessage(4);
					}
				} else {
					file.close();
					Thread.sleep(100);
					continue;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				try {
					file.close();
				} catch (IOException e) {
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				continue;
			}

			// With readLimit at 0 each decode thread can make one read from position 0 and then
			// waits until the first marker moves the limit forward.
			player.readLimit = 0;
			break;
		}
		player.sendMessage(2);
		while (player.playing) {
			if (player.paused) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				// Clearing the last tick while paused keeps the paused time out of the next wait
				// correction.
				lastTickMillis = 0L;
			} else {
				try {
					// A seek moves the limit straight to the target so the decode threads may read
					// from there. Clearing prevTime means the first marker after the jump sets the
					// reference without sleeping.
					if (player.timingSeekTarget != 0L) {
						player.readLimit = player.timingSeekTarget;
						file.seek(player.readLimit);
						player.timingSeekTarget = 0L;
						prevTime = 0L;
						lastTickMillis = 0L;
						AppUtils.getInstance();
						AppUtils.logDebug("systime",
								" changet pos: " + player.readLimit);
					}

					// The position before the read turns a buffer index into a file offset further
					// down.
					long prevPos = file.getFilePointer();
					readLength = file.read(buffer);

					AppUtils.getInstance();
					AppUtils.logDebug("systime", "read len :" + readLength + "pos: " + prevPos);
					// End of file leaves the loop and goes to the shutdown steps below.
					if (readLength == -1) {
						break;
					}
					boolean timeFound = false;
					int idx = 0;

					// look for the next "Mtime" timestamp marker
					while ((idx <= readLength - (0x4 + 0x7))
							&& (player.timingSeekTarget == 0L)) {
						if (buffer[idx] == 'M' && buffer[idx + 1] == 't'
								&& buffer[idx + 2] == 'i'
								&& buffer[idx + 3] == 'm'
								&& buffer[idx + 4] == 'e') {
							System.arraycopy(buffer, idx + 5, timeBytes, 0,
									4);
							AppUtils.getInstance();
							currentTime = AppUtils.bytesToInt(timeBytes);
							
							// The next read starts at this marker's timestamp bytes, past the
							// marker text, so the same marker is not matched twice. A chunk with
							// no marker leaves the pointer at its end and readLimit unchanged.
							file.seek(prevPos + idx + 5);
							player.readLimit = prevPos + idx + 5;
							AppUtils.getInstance();
							AppUtils.logDebug("systime", " current time: " + currentTime);

							timeFound = true;
							break;
						}
						idx++;
					}
					if (timeFound) {
						if (prevTime != 0L) {
							systemTime = System.currentTimeMillis();
							long timewait = 0;
							if (lastTickMillis != 0L) {
								// Two thirds of the time since the last tick is subtracted from
								// the wait. With markers 40 ms apart and 15 ms elapsed, timewait
								// is 10 and the sleep is 30 ms.
								timewait = (systemTime - lastTickMillis) * 2L / 3L;

								AppUtils.getInstance();
								AppUtils.logDebug("systime", "runtime  :"
										+ timewait);

							}
							// A zero or negative result, as after a backwards timestamp, skips the
							// sleep.
							long sleepTime = currentTime - prevTime
									- timewait;
							Log.i("systime", "sleep time  :" + sleepTime);
							if (sleepTime > 0) {
								Thread.sleep(sleepTime);
							}

							lastTickMillis = System.currentTimeMillis();

							// Elapsed seconds are measured from the header's start timestamp.
							player.sendMessage(
									18,
									(int) ((currentTime - player.startTimestamp) / 1000));
							AppUtils.getInstance();
							AppUtils.logDebug("systime", " current time: "
									+ (currentTime - player.startTimestamp)
									/ 1000);
							AppUtils.getInstance();
							AppUtils.logDebug("playtime", String.format(
									"current time: %d  first time :%d   lasttime: %d", 
									(currentTime - player.startTimestamp)	/ 1000, 
									player.startTimestamp, currentTime));
						}
						// The reference is updated even on the first marker, so every later marker
						// measures its gap from the one before it.
						prevTime = currentTime;
					}
				} catch (IOException ioe) {
					// An IO error is logged and the next pass tries again from the current
					// position.
					ioe.printStackTrace();
					AppUtils.getInstance();
					AppUtils.logDebug("systime", "IOException");
				} catch (InterruptedException ie) {
					ie.printStackTrace();
					AppUtils.getInstance();
					AppUtils.logDebug("systime", "InterruptedException");
				}
			}
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
		// Progress 100 fills the seek bar, and PlayHandler restores the play icon for it.
		player.sendMessage(3, 100);
		if (file != null) {
			try {
				file.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		player.exit();
		AppUtils.getInstance();
		AppUtils.logDebug("systime", "break");
	}
}
