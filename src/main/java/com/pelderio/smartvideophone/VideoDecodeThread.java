/*
 * Opens the file, retrying every 10 ms until it opens or playing stops, then loops while
 * player.playing. Each pass handles a pending videoSeekTarget, waits while the file pointer is
 * past readLimit, and reads up to 10,240 bytes. It reports progress with message 3 and sends
 * message 1 for each frame it decodes. When the loop ends it closes the file and calls
 * player.exit.
 */
package com.pelderio.smartvideophone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Pulls JPEG frames out of the file up to player.readLimit and shows each one. Unused bytes are
 * kept in player.videoBuffer until the next read.
 */
final class VideoDecodeThread extends Thread {
	final UI_VideoPlay player;
	private RandomAccessFile file = null;
	private final int bufferSize;
	private int readCount;
	private int pendingOffset;
	private byte[] readBuffer;
	private byte[] packedData;

	VideoDecodeThread(UI_VideoPlay uivideoplay) {
		super();
		player = uivideoplay;
		bufferSize = 10240;
		readBuffer = new byte[bufferSize];
		packedData = null;
		readCount = 0;
		pendingOffset = 0;
	}

	@Override
	public final void run() {
		while (player.playing) {	
			try {
				file = new RandomAccessFile(player.filePath,"r");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			break;
		}
		
		AppUtils.getInstance();
		AppUtils.logDebug("mVideoDataUnPack", "Start run");
		while (player.playing) {
			try {
				if (player.paused) {
					Thread.sleep(10L);
					continue;
				}
				// Applying the seek empties videoBuffer, so bytes from the old position are never
				// joined with bytes from the new one; clearing the target tells SeekBarListener's
				// caller this thread has moved.
				if (player.videoSeekTarget != 0L) {
					player.videoBuffer.reset();
					file.seek(player.videoSeekTarget);
					player.videoSeekTarget = 0L;
					AppUtils.getInstance();
					AppUtils.logDebug("mVideoDataUnPack", "changed");
				}
				// The check comes before the read, so one read may run up to 10,240 bytes past the
				// limit before the thread waits for VideoTimingThread to move readLimit on.
				if (file.getFilePointer() > player.readLimit) {
					Thread.sleep(10L);
					AppUtils.getInstance();
					AppUtils.logDebug("mVideoDataUnPack", "sleep");
					continue;
				}
				readCount = file.read(readBuffer);
				if (readCount <= 0) {
					Thread.sleep(10L);
					continue;
				}
				player.videoBuffer.write(readBuffer, 0, readCount);
				// The copy holds bytes kept from earlier reads followed by the new read, so a
				// frame split across two reads is found whole.
				packedData = player.videoBuffer.toByteArray();
				int dataLen = player.videoBuffer.size();

				long prevPos = file.getFilePointer();
				if (player.fileLength != 0) {
					// Progress is a byte percentage: a pointer at 500,000 in a 2,000,000-byte file
					// sends 25.
					player.sendMessage(3, (int) (prevPos * 100 / player.fileLength));
				}

				int posMark = 0;
				int prevMark = 0;
				readCount = 0;
				// each JPEG frame runs from an FFD8 marker to an FFD9 marker
				for (posMark = 0; posMark < dataLen - 5; posMark++) {
					if (packedData[posMark] == (byte) 0xff
							&& packedData[posMark + 1] == (byte) 0xd8) {
						prevMark = posMark;
						// A pause or a new seek stops the search for the end marker, and the check
						// after this loop then ends the scan.
						while (posMark < dataLen - 5 && !player.paused && player.videoSeekTarget == 0L) {
							if (packedData[posMark] == (byte) 0xff
									&& packedData[posMark + 1] == (byte) 0xd9) {
								// Spans of 20 bytes or fewer, counting both markers, are not
								// decoded.
								if ((posMark - prevMark + 2) > 20) {
									try {
										player.frameBitmap = BitmapFactory
												.decodeByteArray(packedData,
														prevMark, posMark
																- prevMark + 2);
										if (player.frameBitmap != null) {
											player.sendMessage(1);
										}
									} catch (OutOfMemoryError e) {

									}
								}
								Thread.sleep(2L);
								AppUtils.getInstance();
								AppUtils.logDebug("mVideoDataUnPack", "Sleep time 1");
								// readCount ends as the index of the last end marker found, since
								// the outer scan carries on after each frame.
								readCount = posMark;
								break;
							}
							posMark++;
						}
						if (player.paused || player.videoSeekTarget != 0L) {
							break;
						}
					}
				}
				// Bytes after the last frame are kept for the next pass: with dataLen 10,000 and
				// the last end marker at 7,998, bytes 8,000 to 9,999 stay in videoBuffer. When no
				// frame was found the whole buffer stays.
				if (readCount != 0) {
					AppUtils.getInstance();
					AppUtils.logDebug("mVideoDataUnPack", "not find **** - ");
					player.videoBuffer.reset();
					player.videoBuffer.write(packedData, readCount + 2, dataLen
							- readCount - 2);
					pendingOffset = 0;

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
