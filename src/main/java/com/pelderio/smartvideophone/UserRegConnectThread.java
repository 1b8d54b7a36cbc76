/*
 * Worker thread that makes one short TCP exchange for the registration screen. It connects to host
 * and port, writes data once after AppUtils.encodeBase64Packet wraps it, and reads back an 8-byte
 * header. It then closes the socket and reports through the activity's sendHandlerMessage. Any
 * failure before a full header arrives gives code 2. A full header whose first byte is 64 gives 5
 * when byte 7 is 2, and 6 otherwise. Socket state is held in fields, and a Thread starts only
 * once, so each instance handles one exchange.
 */
package com.pelderio.smartvideophone;

import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

final class UserRegConnectThread extends Thread {

    /**
     * Holds the reply header. Only byte 0 and byte 7 are checked, and positions that are never
     * filled stay zero.
     */
    private byte[] headBuffer;

    private InetSocketAddress address;

    private Socket socket;

    private DataOutputStream outputStream;

    private DataInputStream inputStream;

    private String host;

    private int port;

    private String data;

    final UI_User_Reg activity;

    /**
     * The constructor only stores its arguments. Connecting and reading happen in run() once
     * start() is called.
     */
    public UserRegConnectThread(UI_User_Reg activity, String host, int port, String data) {
        this.activity = activity;
        this.headBuffer = new byte[8];
        this.address = null;
        this.outputStream = null;
        this.inputStream = null;
        this.host = host;
        this.port = port;
        this.data = data;
    }

    @Override
    public final void run() {
        int received;
        int read = 0;
        AppUtils.getInstance();
        AppUtils.logDebug("connumthread", this.host + ":" + this.port + "-" + this.data);
        this.socket = new Socket();
        try {
            this.address = new InetSocketAddress(this.host, this.port);
            // The connect attempt is limited to 8000 ms. Each later read waits at most 15000 ms
            // before throwing SocketTimeoutException, an IOException.
            this.socket.connect(this.address, 8000);
            this.socket.setSoTimeout(15000);
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            this.inputStream = new DataInputStream(this.socket.getInputStream());
            AppUtils.getInstance();
            this.outputStream.write(AppUtils.encodeBase64Packet(this.data));
            received = 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "IllegalArgumentException:" + e.getMessage());
            DeviceUtils.closeSocket(this.socket);
            this.activity.sendHandlerMessage(2);
            return;
        } catch (SocketException e) {
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "SocketException:" + e.getMessage());
            DeviceUtils.closeSocket(this.socket);
            this.activity.sendHandlerMessage(2);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "IOException:" + e.getMessage());
            DeviceUtils.closeSocket(this.socket);
            this.activity.sendHandlerMessage(2);
            return;
        }
        // 读取 8 字节包头
        while (received < 8) {
            try {
                // A partial read advances received, and the next read fills the rest. For example,
                // 2 bytes and then 6 bytes reach 8 in two passes.
                read = this.inputStream.read(this.headBuffer, received, 8 - received);
                AppUtils.getInstance();
                AppUtils.logDebug("connumthread", "Rec Head data Num : " + read);
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.getInstance();
                AppUtils.logDebug("connumthread", "Rec Head data error : -1");
                read = -1;
            }
            // End of stream or an exception, including a read timeout, leaves received below 8,
            // which is reported as code 2 below.
            if (read == -1) {
                break;
            }
            received += read;
        }
        // Closed before reporting, so the socket is released whether the header was complete or
        // not.
        DeviceUtils.closeSocket(this.socket);
        AppUtils.getInstance();
        AppUtils.logDebug("connumthread", "Head State :" + this.headBuffer[7]);
        // The length test guards byte 7, which is still zero when fewer than 8 bytes arrived.
        if (received == 8 && this.headBuffer[0] == 64) {
            if (this.headBuffer[7] == 2) {
                this.activity.sendHandlerMessage(5);
            } else {
                this.activity.sendHandlerMessage(6);
            }
        } else {
            this.activity.sendHandlerMessage(2);
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "Rec Head data Break: error ID -1   Head Type :" + this.headBuffer[0]);
        }
    }
}
