/*
 * Sends one encoded command string over a fresh TCP socket and reads back one framed reply.
 * Progress goes to the Handler through a MessageSender under code 200: status 1 at start, then
 * status 2 with the reply text on success. Failures send 3 when the frame is bad, 4 for an unknown
 * host and 5 for another I/O error. Every exit except an uncaught runtime exception sends status 6
 * last. The reply is an 8-byte header whose status byte must be 2, then a body decoded as GB2312.
 * The static running flag is set on entry and cleared on each exit.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/** IP和端口列表查询线程 */
public final class IpPortListQueryThread extends Thread {

    /**
     * Static, so it is shared by every instance and can be read from outside while a query is in
     * flight.
     */
    public static boolean running = false;
    private String ip;
    private int msgCode = 200;
    private String sendData;
    private Socket socket = null;
    private int port;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    private String tag = this.getClass().getSimpleName() + ":" + this.getId();
    private byte[] headerBuf = new byte[8];
    /**
     * Caps the reply body: a header claiming more than 1024 bytes is rejected, not read.
     */
    private byte[] bodyBuf = new byte[1024];
    private MessageSender notifier;

    public IpPortListQueryThread(String ip, int port, Handler handler, String data) {
        this.ip = ip;
        this.port = port;
        this.sendData = data;
        this.notifier = new MessageSender(handler);
    }

    /**
     * Leaves inputStream set; only the socket and output stream are released.
     */
    private void closeSocket() {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.socket = null;
        }
        this.outputStream = null;
    }

    @Override
    public final void run() {
        try {
            running = true;
            this.notifier.send(this.msgCode, 1);
            this.socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(this.ip, this.port);
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "start Conenet server ip:" + this.ip + " Port :" + this.port);
            // The connect waits at most 8 s, and each later read blocks at most 10 s. A timeout
            // surfaces as an IOException and sends statuses 5 then 6.
            this.socket.connect(address, 8000);
            this.socket.setSoTimeout(10000);
            this.inputStream = new DataInputStream(this.socket.getInputStream());
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            //send data to server.
            MessagePacker.getInstance();
            // The command string is turned into wire bytes by MessagePacker; no other framing is
            // added here.
            this.outputStream.write(MessagePacker.buildEncodedCommand(this.sendData));
            this.outputStream.flush();
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "Send Data:" + this.sendData);

            int j;
            int readLen = 0;
            // Loops because a single read may return fewer bytes than asked. It stops early only
            // at end of stream (-1), and the short count then takes the failure path below.
            while (readLen < 8) {
                j = this.inputStream.read(this.headerBuf, readLen, 8 - readLen);
                if (j == -1)
                    break;
                else
                    readLen += j;
            }

            //数据接收错误
            if (readLen != 8) {
                AppUtils.getInstance();
                AppUtils.logDebug(this.tag, "num != 8 ");
                running = false;
                this.notifier.send(this.msgCode, 3);
                this.notifier.send(this.msgCode, 6);
                this.closeSocket();
                return;
            }

            MessagePacker.getInstance();
            // Three is taken off the length field to get the body size. For example, a field value
            // of 50 means 47 body bytes are read next.
            int len = MessagePacker.parseLength(this.headerBuf) - 3;
            MessagePacker.getInstance();
            byte state = MessagePacker.getStatusByte(this.headerBuf);
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "len - " + len + " state-" + state);
            // Only status byte 2 counts as success; any other value sends statuses 3 and 6 and
            // reads no body.
            if (state != 2) {
                AppUtils.getInstance();
                AppUtils.logDebug(this.tag, "state != 2");
                running = false;
                this.notifier.send(this.msgCode, 3);
                this.notifier.send(this.msgCode, 6);
                this.closeSocket();
                return;
            }

            // Bounds the body to 0..1024 before reading, which keeps the read offsets inside
            // bodyBuf.
            if (len < 0 || len > this.bodyBuf.length) {
                AppUtils.getInstance();
                AppUtils.logDebug(this.tag, "num != MsgDataLen");
                running = false;
                this.notifier.send(this.msgCode, 3);
                this.notifier.send(this.msgCode, 6);
                this.closeSocket();
                return;
            }

            readLen = 0;
            j = 0;
            // Reads exactly len bytes, or stops at end of stream; a length of 0 skips the loop and
            // gives an empty reply.
            while (readLen < len) {
                j = this.inputStream.read(this.bodyBuf, readLen, len - readLen);

                if (j == -1)
                    break;
                readLen += j;
            }

            if (readLen != len) {
                AppUtils.getInstance();
                AppUtils.logDebug(this.tag, "num != MsgDataLen");
                running = false;
                this.notifier.send(this.msgCode, 3);
                this.notifier.send(this.msgCode, 6);
                this.closeSocket();
                return;
            }

            String reply = new String(this.bodyBuf, 0, len, "GB2312");
            AppUtils.getInstance();
            AppUtils.logDebug("UserListThread", "strRecieveMsg:" + reply);
            // Because running is shared, the reply is sent only if no one cleared the flag during
            // the exchange; otherwise status 3 is sent instead.
            if (running) {
                this.notifier.send(this.msgCode, 2, reply);
            } else {
                AppUtils.getInstance();
                AppUtils.logDebug(this.tag, "!mGetIpAndPort()");
                this.notifier.send(this.msgCode, 3);
            }

        } catch (UnknownHostException e) {
            running = false;
            this.notifier.send(this.msgCode, 4);
            this.notifier.send(this.msgCode, 6);

            this.closeSocket();
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "UnknownHostException");
            return;
        } catch (IOException e) {
            running = false;
            this.notifier.send(this.msgCode, 5);
            this.notifier.send(this.msgCode, 6);
            this.closeSocket();
            AppUtils.getInstance();
            AppUtils.logDebug(this.tag, "IOException");
            return;
        }
        // Success path: the socket is closed and running cleared before status 6, so a receiver
        // that sees 6 finds the flag already false.
        AppUtils.getInstance();
        AppUtils.logDebug(this.tag, "finish");
        this.closeSocket();
        running = false;
        this.notifier.send(this.msgCode, 6);

    }

}
