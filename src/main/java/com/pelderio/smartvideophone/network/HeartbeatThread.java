/*
 * Sends a type 9 heartbeat packet carrying the given id over the app's shared socket, then waits
 * about 6.4 seconds, repeating for as long as MessageRecvThread.running stays true. The socket is
 * fetched again each round, so a replaced or cleared connection is picked up, and a round with no
 * socket only waits.
 */
package com.pelderio.smartvideophone.network;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.mSingleApp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 心跳包的发送线程，每次发送后等待8次800ms
 */
public final class HeartbeatThread extends Thread {
    private String message = null;
    private Socket socket = null;

    private mSingleApp app = null;

    public HeartbeatThread(mSingleApp app, String id) {
        this.app = app;
        this.message = id;
    }

    @Override
    public final void run() {
        while (MessageRecvThread.running) {

            byte[] msgbytes;
            DataOutputStream dos = null;

            socket = mSingleApp.getSocket();

            if (null != socket) {
                try {
                    // A write failure is only logged; the loop keeps running and tries again in
                    // the next round.
                    dos = new DataOutputStream(socket.getOutputStream());
                    msgbytes = mSingleApp.buildPacket((byte) 9, message);
                    String packetText = new String(msgbytes, 0, msgbytes.length, "GB2312");
                    AppUtils.getInstance().logDebug("mMsgBeatThread", "beat: " + packetText);
                    dos.write(msgbytes);
                    dos.flush();
                    AppUtils.getInstance().logDebug("mMsgBeatThread", "beat: " + message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //分段等待,在小循环中判断变量是否在执行
            int counttime = 0;
            // Eight sleeps of 800 ms with the flag checked between them, so a stop is seen within
            // about 800 ms rather than after the full wait; the ninth pass breaks out.
            while (MessageRecvThread.running) {
                counttime++;
                if (counttime <= 8) {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
    }
}
