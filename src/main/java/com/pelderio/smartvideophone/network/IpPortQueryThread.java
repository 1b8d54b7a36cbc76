/*
 * Performs one framed request and reply over TCP, like the list query, but reports under code 101.
 * The command is built with MessagePacker.buildEncodedCommandPriority2. On a reply status byte
 * other than 2, it may add a status before the usual 3 and 6. The Handler gets status 1 first,
 * then either status 2 with the GB2312-decoded reply, or the failure statuses 3, 4 or 5. Status 6
 * is sent last on every handled exit. The static running flag is shared by all instances, set on
 * entry and cleared on each exit.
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

public final class IpPortQueryThread extends Thread {
	/**
	 * Shared across instances; another thread can clear it, and the final check then suppresses
	 * the reply.
	 */
	public static boolean running = false;
	private String ip;
	private String sendData;
	private int port;
	private Socket socket = null;
	private DataOutputStream outputStream = null;
	private DataInputStream inputStream = null;
	private String tag = this.getClass().getSimpleName() + ":" + this.getId();
	private byte[] headerBuf = new byte[8];
	private byte[] bodyBuf = new byte[1024];
	private MessageSender notifier;

	/**
	 * ip端口查询线程
	 */
	public IpPortQueryThread(String ip, int port, Handler handler, String data) {
		this.ip = ip;
		this.port = port;
		this.sendData = data;
		this.notifier = new MessageSender(handler);
	}

	/**
	 * Releases the socket and output stream only; inputStream keeps its reference.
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
			this.notifier.send(101, 1);
	        this.socket = new Socket();
	        InetSocketAddress address = new InetSocketAddress(this.ip, this.port);
	        AppUtils.getInstance();
	        AppUtils.logDebug(this.tag, "start Conenet server ip:" + this.ip + " Port :" + this.port);
	        // The connect is limited to 8 s and each read to 10 s. Exceeding either raises an
	        // IOException, which is reported as status 5.
	        this.socket.connect(address, 8000);
	        this.socket.setSoTimeout(10000);
	        this.inputStream = new DataInputStream(this.socket.getInputStream());
	        this.outputStream = new DataOutputStream(this.socket.getOutputStream());

            MessagePacker.getInstance();
            this.outputStream.write(MessagePacker.buildEncodedCommandPriority2(this.sendData));
	        this.outputStream.flush();
	        AppUtils.getInstance();
	        AppUtils.logDebug(this.tag, "Send Data:" + this.sendData);

	        int j;
			int i = 0;
			// Accumulates reads until the 8 header bytes are in, since one read may return fewer;
			// -1 ends the loop with a short count.
			while (i < 8) {
				j = this.inputStream.read(this.headerBuf, i, 8 - i);
				if (j == -1)
					break;
				else
					i += j;
			}
			if (i != 8) {
				AppUtils.getInstance();
				AppUtils.logDebug(this.tag, "num != 8 ");
				running = false;
				this.notifier.send(101, 3);
				this.notifier.send(101, 6);
				this.closeSocket();
				return;
			}
            MessagePacker.getInstance();
			// The body size is the header length field minus 3. For example, a field of 20 gives
			// 17 bytes to read.
			int len = MessagePacker.parseLength(this.headerBuf) - 3;
            MessagePacker.getInstance();
            byte state = MessagePacker.getStatusByte(this.headerBuf);
			AppUtils.getInstance();
			AppUtils.logDebug(this.tag, "len - " + len + " state-" + state);
			if (state != 2) {
				AppUtils.getInstance();
				AppUtils.logDebug(this.tag, "state != 2");
				running = false;
				// The extra status depends on the state byte: 4 adds nothing, 5 adds status 7, and
				// any other value adds status 8. Statuses 3 and 6 follow in each case.
				switch (state) {
					case 4:
						break;

					case 5:
						this.notifier.send(101, 7);
						break;

					default:
						this.notifier.send(101, 8);
						break;
				}
				this.notifier.send(101, 3);
				this.notifier.send(101, 6);
				this.closeSocket();
				return;
			}
			// Rejects negative sizes and sizes over 1024, so the reads below stay inside bodyBuf.
			if (len < 0 || len > this.bodyBuf.length) {
				AppUtils.getInstance();
				AppUtils.logDebug(this.tag, "num != MsgDataLen");
				running = false;
				this.notifier.send(101, 3);
				this.notifier.send(101, 6);
				this.closeSocket();
				return;
			}
			j = 0;
			int readLen = 0;
			// Here j counts the bytes read and readLen holds the last read's result; a -1 stops
			// early and fails the check below.
			while (j < len) {
				readLen = this.inputStream.read(this.bodyBuf, j, len - j);
				if (readLen == -1) break;
				j += readLen;
			}
			if (j != len) {
				AppUtils.getInstance();
				AppUtils.logDebug(this.tag, "num != MsgDataLen");
	            running = false;
	            this.notifier.send(101, 3);
	            this.notifier.send(101, 6);
	            this.closeSocket();
	            return;
			}
			String reply = new String(this.bodyBuf, 0, len, "GB2312");
			AppUtils.getInstance();
			AppUtils.logDebug("UserListThread", "strRecieveMsg:" + reply);

			// Sends status 2 with the text only while the shared flag is still set; if it was
			// cleared meanwhile, status 3 is sent instead.
			if (running) {
				this.notifier.send(101, 2, reply);
			} else {
				AppUtils.getInstance();
				AppUtils.logDebug(this.tag, "!mGetIpAndPort()");
				this.notifier.send(101, 3);
			}
		} catch (UnknownHostException e) {
			running = false;
			this.notifier.send(101, 4);
			this.notifier.send(101, 6);
			this.closeSocket();
			AppUtils.getInstance();
			AppUtils.logDebug(this.tag, "UnknownHostException");
			return;
		} catch (IOException e) {
			running = false;
			this.notifier.send(101, 5);
			this.notifier.send(101, 6);
			this.closeSocket();
			AppUtils.getInstance();
			AppUtils.logDebug(this.tag, "IOException");
			return;
		}
		AppUtils.getInstance();
		AppUtils.logDebug(this.tag, "finish");
		// The socket is closed and running cleared before the final status 6.
		this.closeSocket();
		running = false;
		this.notifier.send(101, 6);
	}
}
