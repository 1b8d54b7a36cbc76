/*
 * Asks a TCP server for the latest version string, compares it with the version this app runs, and
 * reports the outcome under message id 1001. run sends a packet of length prefix, type 0x1E and
 * the current version. It then reads a five-byte header whose index 4 must be 0x1E or 0x28, and
 * reads and decodes the body as GB2312. A match sends code 4, while a difference sends message 15
 * carrying the reply type and the new version. Every path starts with code 1 and ends with code 2,
 * and failures send code 3 just before it.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

// 从服务器获取最新版本号。如果与本机版本不同就提示升级。
public final class LastVersionThread extends Thread {
	private Socket socket = null;
	private DataOutputStream output = null;
	private DataInputStream input = null;

	private String currentVersion; // 当前版本
	private String host; // 主机IP
	private int port; // 主机端口
	private int msgId = 1001;

	private MessageSender sender;

	private byte[] header = new byte[5];
	/**
	 * Holds the reply body; only the first len bytes, as given by the header, are filled and
	 * decoded.
	 */
	private byte[] body = new byte[0x400];// 接收数据
	private int readCount = 0;// 接收长度
	private int lastRead = -1;// 上次接收长度

	private String latestVersion;

	/**
	 * 构造函数
	 */
	public LastVersionThread(String host, int port, Handler handler,
			String currentVersion) {
		this.currentVersion = currentVersion;
		this.sender = new MessageSender(handler);
		this.port = port;
		this.host = host;
	}

	/**
	 * 关闭Socket
	 */
	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	@Override
	public final void run() {
		sender.send(msgId, 1);
		socket = new Socket();
		InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
		try {
			AppUtils.getInstance().logDebug(
					"mGetLastInfoThread",
					new StringBuilder().append("Start ").append(host)
							.append(":").append(port).toString());
			// The connect is made without a timeout argument; the 8000 ms (0x1F40) set next
			// applies only to reads.
			socket.connect(remoteAddr);
			socket.setSoTimeout(0x1F40);// 超时
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());
			// The length counts the type byte plus the version text, so "1.0" goes out as length
			// 4, type 0x1E, then three bytes.
			output.write(AppUtils.getInstance().intToBytes(
					currentVersion.length() + 1));
			output.write(0x1E);

			output.write(currentVersion.getBytes());
			output.flush();
			AppUtils.getInstance().logDebug("mGetLastInfoThread",
					"SenData:" + currentVersion);
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
			AppUtils.getInstance().logDebug("mGetLastInfoThread",
					"Conect Server Failed return");
			sender.send(msgId, 3);
			sender.send(msgId, 2);
			return;
		}

		// 接收服务器返回
		readCount = 0;

		// 接收头部
		while (readCount < 5) {
			try {
				// read may return fewer bytes than asked, so readCount keeps the offset until the
				// whole header is in.
				lastRead = input.read(header, readCount, 5 - readCount);
			} catch (IOException e) {
				e.printStackTrace();
				lastRead = -1;
			}
			// 接收失败
			if (lastRead == -1) {
				break;
			}

			readCount += lastRead;
		}
		// 服务器返回错误
		if (lastRead == -1) {
			closeSocket();
			AppUtils.getInstance().logDebug("mGetLastInfoThread", "return -1");
			sender.send(msgId, 3);
			sender.send(msgId, 2);
			return;
		}
		// 头部错误
		if (header[4] != 0x1E && header[4] != 0x28) {
			closeSocket();
			AppUtils.getInstance().logDebug("mGetLastInfoThread",
					"m_RecData[4]!= (byte)30 return");
			sender.send(msgId, 3);
			sender.send(msgId, 2);
			return;
		} else {
			byte type = header[4];
			// The header length includes the type byte, so subtracting one gives the body size; a
			// result of zero or less aborts with code 3.
			int len = AppUtils.getInstance().bytesToInt(header) - 1;
			if (len <= 0) {
				closeSocket();
				sender.send(msgId, 3);
				sender.send(msgId, 2);
				return;
			}

			AppUtils.getInstance().logDebug("mGetLastInfoThread",
					"len :" + len);

			// 接收包体
			readCount = 0;
			while (readCount < len) {
				try {
					// Same partial-read loop as the header, filling body up to len bytes.
					lastRead = input.read(body, readCount, len - readCount);
				} catch (IOException e) {
					e.printStackTrace();
					lastRead = -1;
				}
				// 接收失败
				if (lastRead == -1) {
					break;
				}

				readCount += lastRead;
			}
			if (lastRead == -1) {
				closeSocket();
				AppUtils.getInstance().logDebug("mGetLastInfoThread", "return");
				sender.send(msgId, 3);
				sender.send(msgId, 2);
				return;
			}

			try {
				this.latestVersion = new String(body, 0, len, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AppUtils.getInstance().logDebug("mGetLastInfoThread",
					"m_Last_Vesion:" + latestVersion);
			if (this.currentVersion.equals(latestVersion)) {
				closeSocket();
				sender.send(msgId, 4);
				sender.send(msgId, 2);
				return;
			} else {
				AppUtils.getInstance().logDebug("mGetLastInfoThread",
						"Start Dialog");
				// The type byte is appended as a decimal number, so reply type 0x28 with version
				// "2.1" yields "40#2.1".
				sender.send(15, 1, new StringBuilder().append(type).append("#")
						.append(this.latestVersion).toString());
				sender.send(msgId, 2);
				closeSocket();
				return;
			}

		}
	}
}
