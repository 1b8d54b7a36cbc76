/*
 * Receives encoded audio from a server over TCP and feeds it into playBuffer. Each pass connects
 * and sends the request payload. It then scans the first 42-byte read for the four-byte sync
 * header and completes the 38-byte frame that follows it. After that it reads 420-byte blocks of
 * ten 42-byte packets and strips their headers before queuing the frames. A read error or end of
 * stream closes the socket and reconnects, while a block that does not start with the header's
 * first byte sends it back to the header search. statusReporter sends statusCode with 3 while
 * connecting, and with 4 once audio flows or the thread ends.
 */
package com.pelderio.audio.thread;

import android.os.Handler;

import com.pelderio.audio.control.AudioController;
import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;
import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TCP 接收云端 ILBC 数据
 */
public final class DownloadThread extends Thread {
    protected DataInputStream input;
    protected int bytesRead;
    protected int audioPos;
    protected int tailLen;
    protected int frameLen;
    protected int tailOffset;
    /**
     * Matched against incoming bytes; run fills it with the same four bytes the encoder puts
     * before every frame.
     */
    protected byte[] syncPattern;
    /**
     * Sized for one packet: four header bytes plus one 38-byte frame.
     */
    protected byte[] frameBuf;
    /**
     * Holds ten 42-byte packets during normal reading; it also takes the few bytes that complete
     * the first frame after a sync.
     */
    protected byte[] audioBuf;
    protected boolean syncFound;
    private String logTag;
    private int failCount;
    private int retryCount;
    private MessageSender statusReporter;
    private int statusCode;
    /**
     * True from the time code 3 is sent until code 4 is sent, so each message goes out once per
     * change.
     */
    private boolean statusPending;
    private String host;
    private int port;
    private byte[] payload;

    public DownloadThread(String host, int port, byte[] payload, Handler handler) {
        this.bytesRead = -1;
        this.audioPos = 0;
        this.tailLen = 0;
        this.frameLen = 0;
        this.tailOffset = 0;
        this.syncPattern = new byte[4];
        this.frameBuf = new byte[42];
        this.audioBuf = new byte[420];
        this.syncFound = false;
        this.logTag = "AudioDownLoad:" + this.getId();
        this.failCount = 0;
        this.retryCount = 0;
        this.statusReporter = new MessageSender();
        this.statusCode = 226;
        this.statusPending = false;

        this.host = host;
        this.port = port;
        this.payload = payload;
        // Replaces the reporter created above with one bound to the caller's handler.
        this.statusReporter = new MessageSender(handler);
    }

    /** 重试间隔等待 */
    private void pauseBeforeRetry() {
        // Skips the wait once the session has stopped, so shutdown is not delayed.
        if (AudioController.running) {
            try {
                Thread.sleep(800L);
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "sleep time 800ms");
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "sleep error");
            }
        }
    }

    @Override
    public final void run() {
        syncPattern[0] = 72;
        syncPattern[1] = 68;
        syncPattern[2] = 84;
        syncPattern[3] = 75;
        retryCount = 0;

        // Drops audio left over from an earlier session before any new frames arrive.
        synchronized (AudioController.playLock) {
            AudioController.playBuffer.reset();
        }

        if (!statusPending) {
            statusReporter.send(statusCode, 3);
            statusPending = true;
        }

        AppUtils.getInstance();
        AppUtils.logDebug(logTag, "Init");
        retryCount = 0;

        while (AudioController.running) {
            if (!statusPending) {
                statusReporter.send(statusCode, 3);
                statusPending = true;
            }

            try {
                ++retryCount;
                DeviceUtils.getInstance();
                // Stored in the shared field so that closeRecvSocket, called from stop, can close
                // it from another thread.
                AudioController.recvSocket = DeviceUtils.connectSocket(host, port, 8000, 8000);
                input = new DataInputStream(AudioController.recvSocket.getInputStream());
                DataOutputStream output = new DataOutputStream(AudioController.recvSocket.getOutputStream());
                // The request payload is written and flushed before anything is read.
                output.write(payload);
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                AudioController.getInstance();
                AudioController.closeRecvSocket();
                pauseBeforeRetry();
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "Conncet Server Failed:" + host + " Port :" + port + "-" + e.toString());
                continue;
            } catch (NullPointerException e) {
                // Handled the same way as a failed connect: close the socket, wait and try again.
                e.printStackTrace();
                AudioController.getInstance();
                AudioController.closeRecvSocket();
                pauseBeforeRetry();
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "Conncet Server Failed:" + host + " Port :-" + port + e.toString());
                continue;
            }

            AppUtils.getInstance();
            AppUtils.logDebug(logTag, "Start Recive data");

            while (AudioController.running) {
                syncFound = false;

                try {
                    bytesRead = input.read(frameBuf);
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "read data num:" + bytesRead);
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "read m_searchData break:" + retryCount + "-" + e.toString());
                    break;
                }

                if (bytesRead == -1) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "read m_searchData break -1:" + retryCount);
                    break;
                }

                if (bytesRead > 4) {
                    // Stops at bytesRead - 4, so a header in the last four bytes is matched too.
                    // Example: with 42 bytes read, positions 0 to 38 are checked.
                    for (int i = 0; i <= bytesRead - 4; ++i) {
                        if (frameBuf[i] == syncPattern[0] && frameBuf[i + 1] == syncPattern[1] && frameBuf[i + 2] == syncPattern[2] && frameBuf[i + 3] == syncPattern[3]) {
                            syncFound = true;
                            // Example: a header at index 10 of a 42-byte read gives tailOffset 14
                            // and tailLen 28, which are the first 28 bytes of the frame.
                            tailOffset = i + 4;
                            tailLen = bytesRead - i - 4;
                            break;
                        }
                    }

                    if (!syncFound) {
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "read m_searchData flag continue");
                        continue;
                    }
                }

                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "start read last ILBC");
                // Counts the bytes still needed to complete that frame. In the example above
                // frameLen is 10; a header at index 0 gives tailLen 38 and leaves nothing more to
                // read.
                frameLen = 38 - tailLen;
                audioPos = 0;

                // Loops because one read may return fewer bytes than were asked for.
                while (AudioController.running && audioPos < frameLen) {
                    try {
                        bytesRead = input.read(audioBuf, audioPos, frameLen - audioPos);
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "read data num:" + bytesRead);
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "start read last ILBC error:" + e.toString());
                        bytesRead = -1;
                        break;
                    }

                    if (bytesRead == -1) {
                        break;
                    }

                    audioPos += bytesRead;
                }

                if (bytesRead == -1 || !AudioController.running) {
                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "break with m_Rec_Num == -1) ||(!HK_Audio_Tool.m_bAudioRunFlag");
                    break;
                }

                // The header bytes are left out, so only the 38-byte frame reaches playBuffer,
                // which is the frame size PlayThread decodes.
                synchronized (AudioController.playLock) {
                    AudioController.playBuffer.write(frameBuf, tailOffset, tailLen);
                    AudioController.playBuffer.write(audioBuf, 0, frameLen);
                }

                // Code 4 is sent once the first frame has been queued.
                if (statusPending) {
                    statusReporter.send(statusCode, 4);
                    statusPending = false;
                }

                // A successful sync resets the connect-attempt counter that the logs show.
                retryCount = 0;
                AppUtils.getInstance();
                AppUtils.logDebug(logTag, "Start read Normal ILBC");

                while (AudioController.running) {
                    audioPos = 0;
                    bytesRead = 0;

                    // Fills the whole 420-byte block before using it, because packet positions are
                    // fixed offsets within the block.
                    while (AudioController.running && audioPos < 420) {
                        try {
                            bytesRead = input.read(audioBuf, audioPos, 420 - audioPos);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppUtils.getInstance();
                            AppUtils.logDebug(logTag, "read normal ilbc data error:" + e.toString());
                            bytesRead = -1;
                            break;
                        }
                        AppUtils.getInstance();
                        AppUtils.logDebug(logTag, "Read  normal ilbc data num:" + bytesRead);
                        if (bytesRead == -1) {
                            break;
                        }

                        audioPos += bytesRead;
                    }

                    if (bytesRead == -1 || !AudioController.running) {
                        break;
                    }

                    // Only byte 0 of the block is compared with the first byte of the header.
                    if (audioBuf[0] == 72) {
                        synchronized (AudioController.playLock) {
                            // Caps the queue: when playBuffer already holds more than 1000 bytes,
                            // all ten frames of the block are discarded, so a slow player cannot
                            // make the queue grow without bound.
                            if (AudioController.playBuffer.size() <= 1000) {
                                for (int i = 0; i < 10; ++i) {
                                    // Packet i starts at i*42 and its frame at i*42+4; for i = 9
                                    // the frame covers bytes 382 to 419.
                                    AudioController.playBuffer.write(audioBuf, i * 42 + 4, 38);
                                }
                                AppUtils.getInstance();
                                AppUtils.logDebug(logTag, "write data m_Rec_data[0]==((byte)'H'");
                            }
                            AppUtils.getInstance();
                            AppUtils.logDebug(logTag, "drop the pkg");
                        }
                        continue;
                    }

                    AppUtils.getInstance();
                    AppUtils.logDebug(logTag, "m_Rec_data[0]!=      'H'");
                    break;
                }

                // 包头不是 'H' 时回到同步头搜索，读取出错时断开重连
                if (bytesRead != -1) {
                    continue;
                }
                break;
            }

            AppUtils.getInstance();
            AppUtils.logDebug(logTag, "finish");
            AudioController.getInstance();
            AudioController.closeRecvSocket();
            // Every second connection that ends also closes the upload socket, so the upload loop
            // fails its next send and reconnects.
            ++failCount;
            if (failCount > 1) {
                AudioController.getInstance();
                AudioController.closeSendSocket();
                failCount = 0;
            }
        }

        // Sends the closing status whether or not code 4 has already gone out.
        statusReporter.send(statusCode, 4);
        statusPending = false;
        AudioController.getInstance();
        AudioController.closeRecvSocket();
        AppUtils.getInstance();
        AppUtils.logDebug(logTag, "audio download normal finish");
    }
}
