/*
 * Writes a recording to a file while other threads feed it data. Producers call appendData() and
 * appendExtra() while recording is true, filling two static buffers under separate locks. run()
 * drains both buffers every 100 ms and writes the extra bytes before the recorded bytes. The file
 * starts with a 9-byte placeholder and a start-time tag, and when recording ends the placeholder
 * is overwritten with an end-time tag. Progress goes out with message id 256: 1 at start, 3 on
 * error and 2 at finish.
 */
package com.pelderio.smartvideophone.stream;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;
import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * 类说明：录制文件保存线程
 */
public final class StoreFileThread extends Thread {
    /**
     * Separate locks let the producers of the two streams append without blocking each other;
     * run() holds each lock only long enough to copy and reset.
     */
    public final static Object extraLock = new Object();
    public final static Object dataLock = new Object();
    private static ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    private static ByteArrayOutputStream extraBuffer = new ByteArrayOutputStream();
    /**
     * The caller sets this before starting the thread. run() stops when it turns false, and clears
     * it itself on error and on exit, after which appends are dropped.
     */
    public static boolean recording = false;
    private String filePath = null;
    private FileOutputStream output = null;
    // Stime 启动时间 Etime 结束时间
    private byte[] headerPlaceholder = new byte[9];
    private byte[] recordedData = null;
    private byte[] extraData = null;
    private int msgId = 256;

    private MessageSender messenger = null;

    /**
     * Constructor.
     */
    public StoreFileThread(String path) {
        this.filePath = path;
        this.messenger = new MessageSender(null);
    }

    /**
     * append recorded data
     *
     * @param data
     *            byte[]
     * @param len
     *            int
     */
    public static void appendData(byte[] data, int len) {
        // Data appended while not recording is dropped, not buffered.
        if (recording) {
            synchronized (dataLock) {
                dataBuffer.write(data, 0, len);
            }
        }
    }

    /**
     * append extra data, written before the recorded data
     *
     * @param data
     *            byte[]
     * @param len
     *            int
     */
    public static void appendExtra(byte[] data, int len) {
        if (recording) {
            synchronized (extraLock) {
                extraBuffer.write(data, 0, len);
            }
        }
    }

    @Override
    public final void run() {
        messenger.send(msgId, 1);
        try {
            // reset buffer
            synchronized (extraLock) {
                // Clears leftovers from a previous recording, so only data appended after this
                // point is saved.
                extraBuffer.reset();
            }
            synchronized (dataLock) {
                dataBuffer.reset();
            }
            // create file and reset intermediate variable
            output = new FileOutputStream(filePath);
            // Stime 启动时间 Etime 结束时间
            output.write(headerPlaceholder);
            output.write("Stime".getBytes("GB2312"));
            // The cast keeps only the low 32 bits of the millisecond clock.
            output.write(DeviceUtils.getInstance().intToBytes((int) System.currentTimeMillis()));
            while (recording) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    recordedData = null;
                    extraData = null;
                    // Each buffer is copied and reset in one locked step, so every appended byte
                    // is written exactly once. Bytes appended between the two drains go out on the
                    // next tick.
                    synchronized (extraLock) {
                        if (extraBuffer.size() > 0) {
                            extraData = extraBuffer.toByteArray();
                        }
                        extraBuffer.reset();
                    }

                    synchronized (dataLock) {
                        if (dataBuffer.size() > 0) {
                            recordedData = dataBuffer.toByteArray();
                        }
                        dataBuffer.reset();
                    }
                    if (extraData != null) {
                        output.write(extraData, 0, extraData.length);
                    }

                    if (recordedData != null) {
                        output.write(recordedData, 0, recordedData.length);
                    }
                    AppUtils.getInstance().logDebug("mStoreFileThread", "run");
                    // flush
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    messenger.send(msgId, 3);
                    messenger.send(msgId, 2);
                    recording = false;
                    break;
                }
            }
            try {
                // A second handle rewrites the start of the file. "Etime" is 5 bytes, so with a
                // 4-byte time encoding the tag fills the 9-byte placeholder and leaves the Stime
                // tag after it.
                RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
                randomFile.seek(0);
                randomFile.write("Etime".getBytes("GB2312"));
                randomFile.write(DeviceUtils.getInstance().intToBytes((int) System.currentTimeMillis()));
                randomFile.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                recording = false;
                messenger.send(msgId, 3);
                messenger.send(msgId, 2);
            } catch (IOException e) {
                e.printStackTrace();
                recording = false;
                messenger.send(msgId, 3);
                messenger.send(msgId, 2);
            }
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            recording = false;
            messenger.send(msgId, 3);
            messenger.send(msgId, 2);
        } catch (IOException e) {
            e.printStackTrace();
            recording = false;
            messenger.send(msgId, 3);
            messenger.send(msgId, 2);
        }
        // Code 2 is sent here on every path, including after the error handlers above.
        recording = false;
        messenger.send(msgId, 2);
    }
}
