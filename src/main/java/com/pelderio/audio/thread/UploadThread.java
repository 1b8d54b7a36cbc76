/*
 * Sends encoded audio to a server. Each pass opens a native socket, sends the request header and
 * expects an 8-byte reply whose last byte is 2; any other value in that byte stops the whole
 * session. It then drains encodedBuffer every 35 ms, hands each batch to StoreFileThread and sends
 * it. Failures in the connect, the send or the reply close the socket, wait 800 ms and reconnect.
 * Until a message carrying clientId has gone out through DeviceMessage, that message is retried
 * after the handshake and after every send.
 */
package com.pelderio.audio.thread;

import com.pelderio.audio.control.AudioController;
import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.network.DeviceMessage;
import com.pelderio.smartvideophone.stream.StoreFileThread;
import com.branodex.socket;

/**
 * 音频发送至云端
 */
public final class UploadThread extends Thread {
    protected int frameSize = 320;
    protected byte[] frameBuf = new byte[38];
    protected byte[] flagHeader = new byte[4];
    protected byte[] sendData;
    private byte[] recvHead = new byte[8];
    private String host;
    private int port;
    private byte[] headData;
    /**
     * Cleared only when sendBytes reports success, so the message is retried until it has gone out
     * once for this thread.
     */
    private boolean firstSend = true;
    private String tag = "AudioUpload:" + getId();
    protected byte[] spareBufA = new byte[320];
    protected byte[] spareBufB = new byte[320];
    private String clientId = null;

    /** 重连等待 800ms */
    private void pauseBeforeRetry() {
        if (AudioController.running) {
            try {
                Thread.sleep(800);
                AppUtils.getInstance().logDebug(tag, "sleep time 800ms");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public UploadThread(String host, int port, byte[] headData, String clientId) {
        super();
        this.host = host;
        this.port = port;
        this.headData = headData;
        this.clientId = clientId;
    }




    @Override
    public final void run() {
        for (int i = 0; i < 38; frameBuf[i++] = 0);
        flagHeader[0] = 72;// H
        flagHeader[1] = 68;// D
        flagHeader[2] = 84;// T
        flagHeader[3] = 75;// K

        while (AudioController.running) {
            // A new socket is made for each attempt and stored in the shared field so stop can
            // close it.
            AudioController.sendSocket = new socket();
            try {
                // A negative result means the connect failed.
                if (AudioController.sendSocket.HK_connect(host, port, 8) < 0) {
                    AudioController.getInstance();
                    AudioController.closeSendSocket();
                    pauseBeforeRetry();
                    AppUtils.getInstance().logDebug(tag, "Connect Server Failed:" + host + " Port :" + port);
                    continue;
                }

                int sendLen = AudioController.sendSocket.HK_SocketSend(headData, headData.length);
                AppUtils.getInstance().logDebug(tag, "send head data num:" + sendLen);

                if (sendLen == -1) {
                    AudioController.getInstance();
                    AudioController.closeSendSocket();
                    pauseBeforeRetry();
                    continue;
                }


                int recvLen = AudioController.sendSocket.HK_Socket_Recv(recvHead, recvHead.length);
                AppUtils.getInstance().logDebug(tag, "recv head data num:" + recvLen);


                // A reply count of zero or less is treated as a lost connection.
                if (recvLen <= 0) {
                    AudioController.getInstance();
                    AudioController.closeSendSocket();
                    pauseBeforeRetry();
                    continue;
                }

                // Replies shorter than 8 bytes are also treated as failures and retried.
                if (recvLen != 8) {
                    AppUtils.getInstance().logDebug(tag, "Recv Head data -1");
                    AudioController.getInstance();
                    AudioController.closeSendSocket();
                    pauseBeforeRetry();
                    continue;
                }


                // Unlike the other failures, this one clears the running flag, so every worker
                // thread ends, not only this one.
                if (recvHead[7] != 2) {
                    AppUtils.getInstance().logDebug(tag, "Head[7] = " + recvHead[7]);
                    AudioController.getInstance();
                    AudioController.closeSendSocket();
                    pauseBeforeRetry();
                    AudioController.running = false;
                    break;
                }


                if (firstSend) {
                    if (DeviceMessage.getInstance().sendBytes(DeviceMessage.getInstance().buildFrame((byte) 2, "200#" + clientId))) {
                        firstSend = false;
                    }
                }

            } catch (NullPointerException e) {
                // A NullPointerException, for example after another thread has set sendSocket to
                // null, is handled like a failed connect.
                AppUtils.getInstance().logDebug(tag, "error : " + e.toString());
                AudioController.getInstance();
                AudioController.closeSendSocket();
                pauseBeforeRetry();
                continue;
            }
            // Drops frames that were encoded while connecting, so the server starts with current
            // audio.
            synchronized (AudioController.encodedBuffer) {
                AudioController.encodedBuffer.reset();
            }

            AppUtils.getInstance().logDebug(tag, "Start Send  data");

            while (AudioController.running) {
                try {
                    // Each pass sends everything queued since the previous pass in one write.
                    Thread.sleep(35L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (AudioController.encodedBuffer) {
                    if (AudioController.encodedBuffer.size() <= 0) {
                        continue;
                    }
                    sendData = AudioController.encodedBuffer.toByteArray();
                    AudioController.encodedBuffer.reset();
                }


                int sendLen;
                try {
                    // Every batch is handed to StoreFileThread before the send, whether or not the
                    // send succeeds.
                    StoreFileThread.appendData(sendData, sendData.length);
                    sendLen = AudioController.sendSocket.HK_SocketSend(sendData, sendData.length);
                    AppUtils.getInstance().logDebug(tag, "send data num : " + sendLen);
                } catch (NullPointerException e) {
                    AppUtils.getInstance().logDebug(tag, "error : " + e.toString());
                    sendLen = -1;
                }
                // Only -1 counts as a send failure; the socket is closed and the outer loop
                // reconnects.
                if (sendLen == -1) {
                    AudioController.getInstance();
                    AudioController.closeSendSocket();
                    pauseBeforeRetry();
                    AppUtils.getInstance().logDebug(tag, "Send  data --Error");
                    break;
                }

                if (firstSend) {
                    if (DeviceMessage.getInstance().sendBytes(DeviceMessage.getInstance().buildFrame((byte) 2, "200#" + clientId))) {
                        firstSend = false;
                    }
                }

            }
        }

        // Reached only after running has been cleared; the socket is closed once more in case a
        // connection is still open.
        AppUtils.getInstance().logDebug(tag, "audio upload normal Finish");
        AudioController.getInstance();
        AudioController.closeSendSocket();
    }
}
