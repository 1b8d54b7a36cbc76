/*
 * Background thread that sends one encoded request to a host and port and reads an 8-byte reply
 * header. It reports the outcome to UI_Home through sendStatusMessage. Status 2 is sent on any
 * setup, connect or write failure, and on a short header or a wrong first byte. Otherwise the
 * header's last byte chooses between status 5 and 6. The socket is closed on every path before any
 * status is sent.
 */
package com.pelderio.smartvideophone;

import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

final class HomeConnectThread extends Thread {
    final UI_Home home;
    private String host = null;
    private int port = 0;
    private String payload = null;
    private InetSocketAddress address = null;
    private Socket socket = null;
    /**
     * Reply header buffer: the read loop fills it, and bytes 0 and 7 decide the result.
     */
    private byte[] headBuffer = new byte[8];
    private DataOutputStream output = null;
    private DataInputStream input = null;

    public HomeConnectThread(UI_Home home, String host, int port, String payload) {
        this.home = home;
        this.host = host;
        this.port = port;
        this.payload = payload;
    }

    @Override
    public final void run() {
        AppUtils.getInstance();
        AppUtils.logDebug("connumthread", this.host + ":" + this.port + "-" + this.payload);
        socket = new Socket();
        int received;
        try {
            address = new InetSocketAddress(this.host, this.port);
            // Connecting gives up after 8000 ms. Each later read waits at most 15000 ms; a timeout
            // throws an IOException, which the read loop treats as end of data.
            socket.connect(address, 8000);
            socket.setSoTimeout(15000);
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            AppUtils.getInstance();
            output.write(AppUtils.encodeBase64Packet(this.payload));
            output.flush();
            received = 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "IllegalArgumentException:" + e.getMessage());
            DeviceUtils.closeSocket(this.socket);
            this.home.sendStatusMessage(2);
            return;
        } catch (SocketException e) {
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "SocketException:" + e.getMessage());
            DeviceUtils.closeSocket(this.socket);
            this.home.sendStatusMessage(2);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "IOException:" + e.getMessage());
            DeviceUtils.closeSocket(this.socket);
            this.home.sendStatusMessage(2);
            return;
        }
        // A read may return fewer bytes than asked for, so the loop repeats until 8 bytes arrive
        // or the stream ends or fails. Example: reads of 5 and then 3 bytes give received 8.
        while (received < 8) {
            int read;
            try {
                read = this.input.read(this.headBuffer, received, 8 - received);
                AppUtils.getInstance();
                AppUtils.logDebug("connumthread", "Rec Head data Num : " + read);
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.getInstance();
                AppUtils.logDebug("connumthread", "Rec Head data error : -1");
                read = -1;
            }
            // A failed read is mapped to -1 above, so both end of stream and errors leave the loop
            // with received below 8.
            if (read == -1) {
                break;
            }
            received += read;
        }
        DeviceUtils.closeSocket(this.socket);
        AppUtils.getInstance();
        AppUtils.logDebug("connumthread", "Head State :" + this.headBuffer[7]);
        // Both a full 8-byte header and a first byte of 64 are required; anything else reports
        // status 2.
        if (received == 8 && this.headBuffer[0] == 64) {
            if (this.headBuffer[7] == 2) {
                this.home.sendStatusMessage(5);
            } else {
                this.home.sendStatusMessage(6);
            }
        } else {
            this.home.sendStatusMessage(2);
            AppUtils.getInstance();
            AppUtils.logDebug("connumthread", "Rec Head data Break: error ID -1   Head Type :" + this.headBuffer[0]);
        }
    }
}
