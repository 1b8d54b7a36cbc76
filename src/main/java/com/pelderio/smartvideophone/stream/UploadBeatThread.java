/*
 * Polls the socket of a VideoStreamThread every 800 ms for replies while the static running flag
 * is true. Any non-empty read calls VideoStreamThread.resetVideoSize(). A reply whose header byte
 * 7 is 6 carries its body length as four decimal digits and a decimal timestamp as its body. The
 * gap between successive timestamps gives a speed value, which is sent with the ids 317 and 103.
 * Errors are logged and the loop keeps polling.
 */
package com.pelderio.smartvideophone.stream;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 類說明：負責讀取 0x06 心跳回應訊息，
 * 作用：
 * 1. 刪除緩存的視頻
 * 2. 計算上傳速度
 */
public final class UploadBeatThread extends Thread {
    /**
     * Starts false and run() never sets it, so the caller must set it before start(); run() clears
     * it on exit.
     */
    public static boolean running = false;
    public VideoStreamThread connection = null;
    public byte[] headBuf = new byte[8];
    private long lastBeatTime = 0;
    private float speed = 0;
    private MessageSender messenger = null;

    public UploadBeatThread(VideoStreamThread conn, MessageSender sender) {
        this.connection = conn;
        this.messenger = sender;
    }

    @Override
    public final void run() {
        AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "start");
        if (connection != null) {
            while (running) {
                // read type/len/id/data
                try {
                    try {
                        Thread.sleep(800L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Socket s = connection.getSocket();
                    DataInputStream input = new DataInputStream(s.getInputStream());
                    // A single read of up to 8 bytes; a return of 0 or -1 skips this tick.
                    int readTotal = input.read(headBuf);
                    if (readTotal > 0) {
                        // clear buffer
                        AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "Delete size:");
                        VideoStreamThread.resetVideoSize();

                        if (headBuf[7] == 6) {
                            // Header bytes 1 to 4 are read as decimal text, and 3 is subtracted to
                            // get the body length. Non-digit text throws NumberFormatException,
                            // which is caught below. Example: "0016" gives a 13-byte body.
                            String dataLenStr = new String(headBuf, 1, 4);
                            AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "data len : " + dataLenStr);
                            int dataLen = Integer.valueOf(dataLenStr) - 3;
                            int alreadyRead = 0;
                            byte[] timeBuf = new byte[dataLen];
                            // Short reads are repeated until the whole body arrives or the stream
                            // ends.
                            while (alreadyRead < dataLen) {
                                readTotal = input.read(timeBuf, alreadyRead, dataLen - alreadyRead);
                                alreadyRead += readTotal;
                                if (readTotal == -1) {
                                    // end
                                    break;
                                }
                            }
                            if (readTotal != -1) {
                                String dataStr = new String(timeBuf, 0, dataLen);
                                AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "beat time : " + dataStr);
                                long time = Long.valueOf(dataStr);
                                // The first beat only records its time, so the first message sends
                                // the initial speed of 0. Example: beats at 5000 and 7000 give
                                // 20000 / 2000 = 10.0. Equal times give Infinity, because the
                                // division is done in float.
                                if (lastBeatTime != 0) {
                                    // " 1/(((t2-t1)/1000)/20)
                                    speed = (float) 20000 / (time - lastBeatTime);
                                }
                                lastBeatTime = time;
                                AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "speed : " + speed);
                                messenger.send(317, 103,
                                        speed);
                            }

                        }
                    }
                } catch (IOException e) {
                    AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "error:" + e.toString());
                } catch (NullPointerException e) {
                    AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "error:" + e.toString());
                } catch (Exception e) {
                    AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "error:" + e.toString());
                }
            }
            AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "finish");
            running = false;
            return;
        }
        AppUtils.getInstance().logDebug("HK_UploadVideoBeatThread", "finish return");
        running = false;
    }

}
