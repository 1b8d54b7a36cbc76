/*
 * Holds the state shared by one two-way audio session and starts and stops its five worker
 * threads. startAll sets the running flag and launches the download, upload, encode, play and
 * record threads, and each of them loops while the flag stays set. Recorded PCM flows through
 * pcmBuffer to the encoder, and encoded frames flow through encodedBuffer to the uploader.
 * Received frames flow through playBuffer to the player. stop clears the flag and closes both
 * sockets.
 */
package com.pelderio.audio.control;

import android.os.Handler;

import com.pelderio.audio.thread.DownloadThread;
import com.pelderio.audio.thread.EncodeThread;
import com.pelderio.audio.thread.PlayThread;
import com.pelderio.audio.thread.RecordThread;
import com.pelderio.audio.thread.UploadThread;
import com.pelderio.smartvideophone.AppUtils;
import com.branodex.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 音频流控制类
 */
public final class AudioController
{
    /**
     * Volatile so that a change made by stop, or by a worker that fails, is seen in every other
     * thread's loop condition.
     */
    public static volatile boolean running = false;
    public static socket sendSocket = null;
    /**
     * Set by the download thread on each connect and closed here, so stop can end a blocked read
     * from another thread.
     */
    public static Socket recvSocket = null;
    public static boolean sendReady = false;
    public static boolean playResetRequested = false;

    // ---- 音频缓冲区和同步锁 ----

    /** pcmBuffer 的同步锁 */
    public static Object pcmLock = new Object();
    /** playBuffer 的同步锁 */
    public static Object playLock = new Object();

    /** 原始 PCM 录音数据，等待送 ILBC 编码 */
    public static ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();
    /** ILBC 编码后的数据，等待上传 */
    public static ByteArrayOutputStream encodedBuffer = new ByteArrayOutputStream();
    /** ILBC 下载数据，等待送播放端解码播放 / 丢弃 */
    public static ByteArrayOutputStream playBuffer = new ByteArrayOutputStream();

    /** APM 模式参数，默认 200 */
    public static int apmParam = 200;

    private static AudioController instance = null;

    private AudioController() {
    }

    /**
     * Returns 0 when it starts a session and 1 when one is already running; in that case no
     * threads are started and the arguments are ignored.
     */
    public static int startAll(String uploadAddr, int uploadPort, byte[] uploadCmd, String downloadAddr, int downloadPort, byte[] downloadCmd, Handler handler, String clientId) {
        int ret = 1;
        if (!running) {
            ret = 0;
            running = true;
            sleep(20L);
            new Thread(new DownloadThread(downloadAddr, downloadPort, downloadCmd, handler)).start();
            new Thread(new UploadThread(uploadAddr, uploadPort, uploadCmd, clientId)).start();
            new Thread(new EncodeThread()).start();
            new Thread(new PlayThread()).start();
            new Thread(new RecordThread()).start();
        }
        return ret;
    }

    /**
     * The first call also initialises the native socket library once. The threads call this before
     * each close helper, so initialisation happens before the first close.
     */
    public static synchronized AudioController getInstance() {
        if (instance == null) {
            socket.init();
            instance = new AudioController();
        }
        return instance;
    }

    private static void sleep(long t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The short wait gives the worker threads time to see the cleared flag before the caller goes
     * on.
     */
    public static void stop() {
        AppUtils.getInstance();
        AppUtils.logDebug("HK_Audio_Tool", "mStopIlbcTalk");
        running = false;
        closeSendSocket();
        closeRecvSocket();
        sleep(100L);
    }

    public static void closeAll() {
        closeSendSocket();
        closeRecvSocket();
    }

    /**
     * Setting the field to null turns any later call into a no-op, so stop, closeAll and the
     * threads can all call it.
     */
    public static void closeSendSocket() {
        if (sendSocket != null) {
            sendSocket.HK_Socket_close();
            sendSocket = null;
            AppUtils.getInstance();
            AppUtils.logDebug("HK_Audio_Tool", "mfreeSendSocket");
        }
    }

    public static void closeRecvSocket() {
        if (recvSocket != null) {
            try {
                recvSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recvSocket = null;
            AppUtils.getInstance();
            AppUtils.logDebug("HK_Audio_Tool", "mfreeRecvSocket");
        }
    }
}
