/*
 * Background thread that sends one message to a report server, reads an 8-byte reply header, and
 * tells the report screen the outcome through sendHandlerMessage. The message is packed by
 * AppUtils.encodeBase64Packet before it is written, and the socket is closed in the finally block
 * before the header is judged. A connect, argument or socket failure, or a short header, reports
 * 2; a full header whose first byte is 64 reports 5 when byte 7 is 2, and 6 otherwise.
 */
package com.pelderio.smartvideophone;

import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * 服务端请求连接线程。
 * 
 */
final class ReportConnectThread extends Thread {
	final UI_User_Report activity;
	
	private Socket socket;
	private String host;
	private int port;
	private String message;
	private InetSocketAddress address = null;
	/**
	 * Holds the reply header; only byte 0 and byte 7 are checked.
	 */
	private byte[] headBuffer = new byte[8];
	private DataOutputStream output = null;
	private DataInputStream input = null;

	/**
	 * 构造函数
	 * 
	 * @param host
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 * @param msg
	 *            准备发送给服务端的消息内容
	 */
	public ReportConnectThread(UI_User_Report uiUserReport, String host, int port, String msg) {
		this.activity = uiUserReport;
		this.host = host;
		this.port = port;
		message = msg;

	}

	public final void run() {
		AppUtils.getInstance().logDebug("connumthread",
				host + ":" + port + "-" + message);

		int read = 0;
		int readLen = 0;

		socket = new Socket();
		try {
			address = new InetSocketAddress(host, port);
			// The connect waits at most 8 seconds, and each later read blocks at most 15 seconds
			// before it times out.
			socket.connect(address, 8000);
			socket.setSoTimeout(15000);

			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());

			byte[] sendArray = AppUtils.getInstance().encodeBase64Packet(message);
			output.write(sendArray);
			output.flush();

			// A read may return fewer bytes than asked, so this loops until 8 bytes arrive; for
			// example, reads of 3 and then 5 give readLen 8. A read error or end of stream stops
			// the loop with readLen short of 8.
			while (readLen < 8) {
				try {
					read = input.read(headBuffer, readLen, 8 - readLen);
					AppUtils.getInstance().logDebug("connumthread",
							"Rec Head data Num : " + read);
				} catch (IOException e) {
					e.printStackTrace();
					read = -1;
					AppUtils.getInstance().logDebug("connumthread",
							"Rec Head data error : -1");
				}
				if (read == -1) {
					break;
				}
				readLen += read;

			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			AppUtils.getInstance().logDebug("connumthread",
					"IllegalArgumentException:" + e.getMessage());
			activity.sendHandlerMessage(2);
			return;
		} catch (SocketException e) {
			AppUtils.getInstance().logDebug("connumthread",
					"SocketException:" + e.getMessage());
			activity.sendHandlerMessage(2);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.getInstance().logDebug("connumthread",
					"IOException:" + e.getMessage());
			activity.sendHandlerMessage(2);
			return;
		} finally {
			DeviceUtils.closeSocket(socket);
		}
		AppUtils.getInstance().logDebug("connumthread",
				"Head State :" + headBuffer[7]);
		if (readLen == 8 && (headBuffer[0] == 64)) {
			if (headBuffer[7] == 2) {
				activity.sendHandlerMessage(5);
			} else {
				activity.sendHandlerMessage(6);
			}

		} else {
			activity.sendHandlerMessage(2);
			AppUtils.getInstance().logDebug(
					"connumthread",
					"Rec Head data Break: error ID -1   Head Type :"
							+ headBuffer[0]);

		}

	}
}
