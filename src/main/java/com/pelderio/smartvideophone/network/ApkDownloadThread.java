/*
 * Downloads an APK of a requested version from a TCP server on a worker thread and reports
 * progress through the given handler. run first sends a request made of a length prefix, type byte
 * 31 and the version text. It then reads a five-byte header and a body holding the file size,
 * acknowledges with type 0x20, and streams the file into version + ".apk" at the path AppUtils
 * resolves. Most failures close the socket and post 0x0C or 0x0D, then 0x0B. A finished transfer
 * posts 0x0B, then either the saved path as an object message or 0x0F when the size on disk
 * differs from the announced length.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// 从服务器下载apk线程。
public final class ApkDownloadThread extends Thread {
	private Socket socket = null;
	private DataOutputStream output = null;
	private DataInputStream input = null;
	private String apkPath; // 下载apk路径
	private String version = null; // 下载apk版本
	private Handler handler; // 消息抛出

	private String host; // 主机IP
	private int port; // 主机端口

	/**
	 * Reply header: bytesToInt(header) gives the packet length, which counts the type byte, and
	 * index 4 holds the packet type.
	 */
	private byte[] header = new byte[5];// 接收头部
	/**
	 * Used first for the body holding the file size and then for the file transfer, where each
	 * read asks for at most these 4096 bytes.
	 */
	private byte[] buffer = new byte[0x1000];// 接收数据
	private int readCount = 0;// 接收长度
	/**
	 * -1 marks a failed or ended read; each receive loop below leaves it at -1 so the check after
	 * the loop can abort.
	 */
	private int lastRead = -1;// 上次接收长度

	public ApkDownloadThread(String host, int port, Handler handler,
			String version) {
		this.version = version;
		this.handler = handler;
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
		socket = new Socket();
		InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
		// SHOW DIALOG
		AppUtils.getInstance().sendArgMessage(handler, 0x0A);

		try {
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Start");
			// The connect waits up to 8000 ms, and so does each later read; a timed-out read
			// throws and is folded into lastRead = -1.
			socket.connect(remoteAddr, 8000);
			socket.setSoTimeout(8000);
			output = new DataOutputStream(socket.getOutputStream());
			input = new DataInputStream(socket.getInputStream());

			// The length counts the type byte plus the version text, so version "1.2" is sent as
			// length 4, type 31, then three bytes.
			output.write(AppUtils.getInstance().intToBytes(
					version.length() + 1));

			output.write(31);// apk

			output.write(version.getBytes());
			output.flush();
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "SendData");
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "return");
			return;
		}

		// 接收服务器返回
		readCount = 0;

		// 接收头部
		while (readCount < 5) {
			try {
				// read may return fewer bytes than asked, so readCount carries the offset until
				// all five header bytes have arrived.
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
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Return");
			return;
		}

		// The reply must carry the same type 31 as the request; any other type aborts before the
		// body is read.
		if (header[4] != 31) {
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Return");
			return;
		}

		// Subtracting the type byte leaves the body size; a header length of 5 gives a 4-byte body
		// that holds the file size.
		int pkLen = AppUtils.getInstance().bytesToInt(header) - 1;

		// 数据长度有误
		if (pkLen <= 0) {
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			return;
		}

		// 接收文件长度数据
		readCount = 0;
		while (readCount < pkLen) {
			try {
				lastRead = input.read(buffer, readCount, pkLen - readCount);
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
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Return");
			return;
		}

		// The body is decoded with the same bytesToInt used for headers, giving the number of file
		// bytes the server will send next.
		int fileLen = AppUtils.getInstance().bytesToInt(buffer);
		AppUtils.getInstance().logDebug("mGetLastVesionThread",
				"File Len:" + fileLen);
		if (fileLen <= 0) {
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Return");
			return;
		}

		// 发送正确接收回执
		try {
			// The acknowledgement is a packet of length 1 whose only byte is type 0x20; file bytes
			// are read only after it goes out.
			output.write(AppUtils.getInstance().intToBytes(1));
			output.write(0x20);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Return");
			return;
		}
		// 存储文件
		// 存储文件名
		apkPath = AppUtils.getInstance().getRootFilePath(version + ".apk");
		AppUtils.getInstance().logDebug("mGetLastVesionThread",
				"FileName ：" + apkPath);
		// A null path is reported with 0x0D rather than 0x0C, the same code used when the file
		// cannot be opened.
		if (apkPath == null) {
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0D);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			return;
		}

		// 链接文件
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(apkPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			closeSocket();
			AppUtils.getInstance().sendArgMessage(handler, 0x0D);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			return;
		}
		readCount = 0;
		// 接收文件
		AppUtils.getInstance().logDebug("mGetLastVesionThread", "Start Rec Data");
		while (readCount < fileLen) {
			AppUtils.getInstance().logDebug(
					"mGetLastVesionThread",
					new StringBuffer().append("File Len:").append(fileLen)
							.append("  Rec Num :").append(readCount).toString());
			try {
				// Each read requests up to 4096 bytes regardless of how many remain; the loop
				// stops once readCount reaches fileLen.
				lastRead = input.read(buffer, 0, 0x1000);
			} catch (IOException e) {
				e.printStackTrace();
				AppUtils.getInstance().logDebug("mGetLastVesionThread",
						"Rec Data Error");
				lastRead = -1;
				break;
			}
			AppUtils.getInstance().logDebug("mGetLastVesionThread",
					"Rec Data :" + lastRead);
			// 接收失败
			if (lastRead == -1) {
				break;
			}

			// 写文件
			try {
				fos.write(buffer, 0, lastRead);
				fos.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
				// A write failure posts 0x0E but leaves lastRead positive, so control falls into
				// the completion branch, where the size check chooses between the path message and
				// 0x0F.
				AppUtils.getInstance().sendArgMessage(handler, 0x0E);
				break;
			}

			readCount += lastRead;
		}

		// Only a failed or ended read gets here; the partly written file is closed and is not
		// deleted.
		if (lastRead == -1) {
			closeSocket();
			// SHOW MESSAGE AND CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0C);
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			try {
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				AppUtils.getInstance().logDebug("mGetLastVesionThread",
						"file close");
			}
		} else {

			closeSocket();
			// CLOSE DIALOG
			AppUtils.getInstance().sendArgMessage(handler, 0x0B);
			AppUtils.getInstance().logDebug("mGetLastVesionThread", "Rec Over");
			try {
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			File file = new File(apkPath);
			// The install path is sent only when the file on disk has exactly the announced
			// length, e.g. fileLen 1048576 needs a 1048576-byte file.
			if (file.length() == fileLen) {
				AppUtils.getInstance().logDebug("mGetLastVesionThread",
						"Start Install");
				// Install
				AppUtils.getInstance().sendObjectMessage(handler, apkPath);

			} else {

				AppUtils.getInstance().logDebug("mGetLastVesionThread",
						"Start Install error");
				AppUtils.getInstance().sendArgMessage(handler, 0x0F);
			}
			// This second call does nothing, because the first closeSocket above already nulled
			// the field.
			closeSocket();
		}
	}
}
