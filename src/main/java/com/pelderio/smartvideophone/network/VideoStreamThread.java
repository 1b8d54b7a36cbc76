/*
 * Receives a stream of JPEG images from a video server and hands each decoded Bitmap to a Handler.
 * While GlobalState.webVideoRunning is true it connects to GlobalState.webIp and webPort, sends a
 * type 1 login packet, then reads chunks and cuts the byte stream into frames at each JPEG start
 * marker. Each finished frame is posted with arg1 8 and arg2 32. When the flag goes false the
 * thread posts arg1 8 and arg2 33 and ends. A failed connect or read closes the connection and,
 * after a 1.2 second pause, connects again.
 */
package com.pelderio.smartvideophone.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.mSingleApp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 获取视频的线程
 */
public final class VideoStreamThread extends Thread {
    private String deviceId = null;
    private Socket mclientSocket = null;
    private InetSocketAddress serveraddress = null;
    /**
     * Read buffer; each read fills at most 2048 bytes.
     */
    private byte[] datas = new byte[2048];
    private byte[] byteArray = null;
    private DataInputStream bis = null;
    private DataOutputStream dos = null;
    /**
     * Collects the bytes of the frame currently being received across reads, and is reset once
     * that frame is cut off.
     */
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private int readLen = 0;//从Socket接收的byte长度
    private int jpegStart = -1;//jpg头的位移,-1表示没有找到
    private mSingleApp app;
    private Handler handler = null;

    public VideoStreamThread(mSingleApp app, Handler handler, String deviceId) {
        this.app = app;
        this.handler = handler;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        while (GlobalState.webVideoRunning) {
            try {
                try {
                    // The pause comes before every connect, so reconnect attempts are spaced at
                    // least 1.2 seconds apart.
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mclientSocket = new Socket();

                serveraddress = new InetSocketAddress(GlobalState.webIp, GlobalState.webPort);
                AppUtils.getInstance().logDebug("mGetTheVideoStream", "Video IP：" + GlobalState.webIp + "Port: " + GlobalState.webPort);
                // Waits up to 8 seconds; a failure throws to the outer catch and the loop tries
                // again.
                mclientSocket.connect(serveraddress, 8000);
                // A read that waits 10 seconds throws SocketTimeoutException, an IOException,
                // which ends the inner loop and forces a reconnect.
                mclientSocket.setSoTimeout(10000);

                bis = new DataInputStream(mclientSocket.getInputStream());
                dos = new DataOutputStream(mclientSocket.getOutputStream());

                // The login string is webId and the device id joined by '#', sent as a type
                // 1 packet before any frame data is read.
                String mSocketInfo = String.valueOf(GlobalState.webId) + "#" + deviceId;
                byte[] msgbytes = mSingleApp.buildPacket((byte) 1, mSocketInfo);
                dos.write(msgbytes);
                dos.flush();
                AppUtils.getInstance().logDebug("Info", GlobalState.webId);
                while (GlobalState.webVideoRunning) {
                    try {

                        // read returns -1 at end of stream, which takes the else branch and leaves
                        // the inner loop.
                        readLen = bis.read(datas);

                        if (readLen != -1) {

                            jpegStart = -1;

                            if (readLen > 4) {
                                // The bound readLen - 4 keeps i + 4 inside the read, so a marker that
                                // starts in the last four bytes, or is split across two reads, is
                                // not found.
                                for (int i = 0; i < readLen - 4; i++) {
                                    // The pattern is a JPEG start-of-image marker, an APP0 marker
                                    // and the high byte of its length. The loop does not stop at a
                                    // match, so the last marker in the chunk is the one used.
                                    if (datas[i] == (byte) 0xFF && datas[i + 1] == (byte) 0xD8 && datas[i + 2] == (byte) 0xFF && datas[i + 3] == (byte) 0xE0 && datas[i + 4] == (byte) 0x00) {
                                        jpegStart = i;
                                    }
                                }
                            }

                            if (jpegStart == -1) {
                                baos.write(datas, 0, readLen);
                            } else {
                                // The bytes before the marker complete the buffered frame.
                                baos.write(datas, 0, jpegStart);

                                byteArray = baos.toByteArray();

                                if (byteArray.length > 0) {
                                    // decodeByteArray returns null for bytes it cannot decode,
                                    // such as whatever arrived before the first marker, and that
                                    // buffer is then dropped without a message.
                                    Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                    if (null != bmp) {
                                        AppUtils.getInstance().logDebug("Info", "bmp");
                                        Message msg = new Message();
                                        msg.arg1 = 8;
                                        msg.arg2 = 32;
                                        msg.obj = bmp;
                                        // sendMessage queues the Bitmap to the Handler's thread;
                                        // this thread keeps no reference to it.
                                        handler.sendMessage(msg);
                                    }
                                }
                                byteArray = null;
                                baos.reset();
                                // The marker and what follows it begin the next frame; for example
                                // with readLen 100 and jpegStart 40, 60 bytes are kept.
                                baos.write(datas, jpegStart, readLen - jpegStart);
                            }
                        } else {
                            AppUtils.getInstance().logDebug("Info", "Recv Error……");
                            break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // Reached after any exit from the inner loop, so each reconnect starts with a
                // fresh socket and fresh streams.
                if (null != mclientSocket) {
                    try {
                        bis.close();
                        bis = null;
                        dos.close();
                        dos = null;
                        mclientSocket.close();
                        mclientSocket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //通知视频流已结束
        Message msg = new Message();
        // Posted once, after the outer loop sees the flag false, to report that the stream has
        // ended.
        msg.arg1 = 8;
        msg.arg2 = 33;
        handler.sendMessage(msg);
    }
}
