/*
 * Fetches one message from a server. run() makes up to 10 connection attempts, writes the given
 * request bytes, reads a 7-byte header and then the body length it declares, decodes the body as
 * GB2312 and sends it to the handler with message id 99. Any failure closes the socket, waits in
 * closeSocket() and tries again. A complete message clears running and ends the thread.
 */
package com.pelderio.smartvideophone.stream;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;
import com.pelderio.smartvideophone.network.DeviceMessage;
import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/*
 * 类说明：连接服务器并接收一条消息
 */
public final class MsgReceiveThread extends Thread {
    private MessageSender sender = null;
    /**
     * Static, so shared by all instances. run() sets it true; clearing it elsewhere stops the
     * retries and cuts short the back-off sleep.
     */
    public static volatile boolean running = true;
    private Socket socket = null;
    private String ip = null;
    private int port = 0;
    private byte[] request;
    private DataInputStream input = null;
    private byte[] headBuf = new byte[7];
    private byte[] dataBuf = new byte[1024];
    /**
     * Collects the body across several reads; it is reset before and after each message.
     */
    private ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
    private String logTag = getClass().getSimpleName() + String.valueOf(getId());
    private String msgData;
    private int msgId = 99;

    public MsgReceiveThread(Handler handler, String ip, int port, byte[] request) {
        this.sender = new MessageSender(handler);
        this.ip = ip;
        this.port = port;
        this.request = request;
    }

    @SuppressWarnings("resource")
    @Override
    public final void run() {
        running = true;
        AppUtils.getInstance();
        AppUtils.logDebug(logTag, "Thread Start");
        int connCount = 0;
        while (running) {
            connCount++;
            // The counter is checked before connecting, so at most 10 connections are tried.
            if (connCount > 10) {
                running = false;
                break;
            }
            AppUtils.getInstance().logDebug(logTag, "Connect msg ip : " + ip + " port:" + port);
            // Passes the limits 8 * 1000 and 18 * 1000 to connectSocket; a null result is treated
            // as a failed connection.
            socket = DeviceUtils.getInstance().connectSocket(ip, port, 8 * 1000, 18 * 1000);
            if (socket == null) {
                AppUtils.getInstance().logDebug(logTag, "Connect MSG IP : " + ip + " Port:" + port + "  failed");
                closeSocket();
                continue;
            }
            try {
                DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                output.write(request);
                output.flush();
            } catch (IOException e) {
                AppUtils.getInstance().logDebug(logTag, "IO Error:" + e.toString());
                e.printStackTrace();
                closeSocket();
                continue;
            }
            try {
                input = new DataInputStream(socket.getInputStream());
            } catch (IOException e) {
                AppUtils.getInstance().logDebug(logTag, "IO Error:" + e.toString());
                e.printStackTrace();
                closeSocket();
                continue;
            }
            if (running) {
                // Receive Head
                int readLen = -1;
                // Short reads are added up until all 7 header bytes arrive. An exception becomes
                // -1, so it takes the same retry path as end of stream. If running is already
                // false, readLen stays -1 and the thread leaves through that same path.
                for (int headLen = 0; running && headLen < 7;) {
                    try {
                        readLen = input.read(headBuf, headLen, 7 - headLen);

                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.getInstance().logDebug(logTag, "Head IO Error:" + e.toString());
                        readLen = -1;
                    }
                    if (readLen == -1) {
                        break;
                    }
                    headLen += readLen;
                }
                // 数据包读取出错
                if (readLen == -1) {
                    closeSocket();
                    AppUtils.getInstance().logDebug(logTag, "Head IO Error -1 ");
                    continue;
                }
                // Header
                int type = DeviceMessage.getInstance().getType(headBuf);
                DeviceMessage.getInstance().getLength(headBuf);
                // The body length comes from parseShort on the header, and the body is read below
                // in chunks of at most 1024 bytes.
                int dataLen = DeviceMessage.getInstance().parseShort(headBuf);
                dataStream.reset();
                // Zeroed so that an empty body (dataLen 0) is not mistaken for a read error below.
                readLen = 0;
                while (running && dataLen > 0) {
                    // Capping the read at the remaining length leaves bytes past this message
                    // unread. Example: with dataLen 1500 the first read takes up to 1024 bytes,
                    // and later reads take the remaining 476 or fewer.
                    if (dataLen <= dataBuf.length) {
                        try {
                            readLen = input.read(dataBuf, 0, dataLen);
                        } catch (IOException e) {
                            e.printStackTrace();
                            readLen = -1;
                            AppUtils.getInstance().logDebug(logTag, "Data IO Error:" + e.toString());
                        }
                        if (readLen != -1) {
                            dataLen -= readLen;
                            dataStream.write(dataBuf, 0, readLen);
                        } else {
                            break;
                        }
                    } else {
                        try {
                            readLen = input.read(dataBuf);
                        } catch (IOException e) {
                            e.printStackTrace();
                            readLen = -1;
                        }
                        if (readLen != -1) {
                            dataLen -= readLen;
                            dataStream.write(dataBuf, 0, readLen);
                        } else {
                            break;
                        }
                    }
                }
                // 判断是否读数据读取错误
                if (readLen == -1) {
                    AppUtils.getInstance().logDebug(logTag, "Data IO Error -1 ");
                    closeSocket();
                    continue;
                }
                // If the thread was stopped while reading the body, running is false, so this
                // continue leaves the loop without sending anything.
                if (!running) {
                    AppUtils.getInstance().logDebug(logTag, "Exit thead with false flag");
                    continue;
                }
                msgData = null;
                // An empty body is sent as a null string.
                if (dataStream.size() > 0) {
                    try {
                        msgData = new String(dataStream.toByteArray(), "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                dataStream.reset();
                // Send data
                AppUtils.getInstance().logDebug("mParaMsgData", String.valueOf(type) + "-" + msgData);
                sender.send(msgId, 1, msgData);
                // One message per run: clearing the flag ends the loop, and the socket is closed
                // after it.
                running = false;
            }
        }
        closeSocket();
        AppUtils.getInstance().logDebug("mParaMsgData", "finish");
    }

    /**
     * Closes and clears the socket, then sleeps up to 15 times 100 ms, about 1.5 seconds, as long
     * as running stays true, which spaces out retries. Once running is false it returns at once.
     */
    private void closeSocket() {
        AppUtils.getInstance().logDebug(logTag, "Release the Socket");
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            AppUtils.getInstance().logDebug(logTag, "Socket close throws IOException");
        }
        int count = 0;
        while (running && ++count <= 15) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
