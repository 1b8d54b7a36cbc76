/*
 * Uploads one captured photo to a server, saving a copy under a timestamped name first when
 * videoActivity.storePhoto is set. Failures of the local save are reported through sendMessage and
 * do not stop the upload. Connection failures retry every 800 ms for as long as they keep failing.
 * Once connected, it sends a text header, reads an 8-byte reply, sends the raw photo bytes and
 * reads a second reply. An IO error during that exchange reconnects and sends everything again.
 */
package com.pelderio.smartvideophone;

import com.pelderio.smartvideophone.network.DeviceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PhotoSendThread extends Thread {
	final UI_Video videoActivity;
	private Socket socket = null;
	private InetSocketAddress address = null;
	private DataOutputStream outputStream = null;
	private DataInputStream inputStream = null;
	/**
	 * Holds each 8-byte server reply; only byte 7 is examined.
	 */
	private byte[] header = new byte[8];
	private byte[] photoData = null;

	public PhotoSendThread(UI_Video video, byte[] photoData) {
		super();
		this.videoActivity = video;
		this.photoData = photoData;
	}

	@Override
	public final void run() {
		// With no photo data run returns at once and nothing is saved or sent.
		if (photoData != null) {
			if (videoActivity.storePhoto) {
				// The case number is read from preferences once and kept on the activity, so later
				// photos skip the lookup.
				if (videoActivity.caseNumber == null) {
					AppUtils.getInstance();
					videoActivity.caseNumber = AppUtils.getPrefString(videoActivity.getApplicationContext(), "str_anjian", "");
				}
				// The name is the case number followed by the time to the second, so two photos
				// taken in the same second share a name and the second write replaces the first.
				String photoName = String.valueOf(videoActivity.caseNumber) + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				AppUtils.getInstance();
				videoActivity.savedName = AppUtils.getPicFilePath(photoName);
				// A null path is reported with code 29 and nothing is written, but the upload
				// below still runs.
				if (videoActivity.savedName == null) {
					videoActivity.sendMessage(8, 29);
				} else {
					try {
						FileOutputStream fout = new FileOutputStream(videoActivity.savedName);
						try {
							fout.write(this.photoData);
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
							videoActivity.sendMessage(8, 30);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						videoActivity.sendMessage(8, 30);
					}
				}
			}
			// This loop repeats only through its two continue statements; every other path
			// returns, so the thread ends after one completed exchange.
			while (true) {
				try {
					AppUtils.getInstance();
					// Address and port are read on each attempt, so a changed preference takes
					// effect on the next retry.
					String serverIP = AppUtils.getPrefString(videoActivity.getApplicationContext(), "mServerIP", "");
					AppUtils.getInstance();
					int serverPort = AppUtils.getPrefInt(videoActivity.getApplicationContext(), "mPhotoSendPort", 0);
					socket = new Socket();
					address = new InetSocketAddress(serverIP, serverPort);
					AppUtils.getInstance();
					AppUtils.logDebug("Photo", serverIP + ":" + serverPort);
					// Connecting gives up after 8 seconds and each later read after 15 seconds;
					// either raises an IOException that leads to a retry.
					socket.connect(address, 8000);
					socket.setSoTimeout(15000);
				} catch (IOException e) {
					socket = null;
					address = null;
					e.printStackTrace();
					AppUtils.getInstance();
					AppUtils.logDebug("Photo", "Server is null");
					try {
						Thread.sleep(800L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}
				try {
					DeviceUtils.getInstance();
					String deviceId = DeviceUtils.getDeviceId(videoActivity.getApplicationContext());
					outputStream = new DataOutputStream(socket.getOutputStream());
					inputStream = new DataInputStream(socket.getInputStream());
					// Fields are joined and ended by '#'; the last is the photo length, which
					// tells the server how many raw bytes follow.
					String dataStr = videoActivity.phoneNum + "#" + deviceId + "#" + videoActivity.deviceCode + "#" + photoData.length + "#";
					AppUtils.getInstance();
					AppUtils.logDebug("Photo", "send data :" + dataStr);
					AppUtils.getInstance();
					outputStream.write(AppUtils.encodeMessage(dataStr));
					outputStream.flush();
					// A short read or any byte 7 other than 2 ends the thread without sending the
					// photo and without retrying.
					int readNum = inputStream.read(header);
					if (readNum != 8 || header[7] != 2) {
						DeviceUtils.closeSocket(socket);
						socket = null;
						address = null;
						AppUtils.getInstance();
						AppUtils.logDebug("Photo", "num =" + readNum + " Head[7] = " + header[7]);
						return;
					}

					// The photo goes out only after the header reply is accepted.
					outputStream.write(photoData);
					AppUtils.getInstance();
					AppUtils.logDebug("Photo", "send :end" + photoData.length);
					outputStream.flush();
					readNum = inputStream.read(header);
					// A reply other than 7 closes the socket here and clears the reference, so the
					// close-and-wait block below is skipped.
					if (readNum == -1 || this.header[7] != 7) {
						DeviceUtils.closeSocket(socket);
						socket = null;
						address = null;
						AppUtils.getInstance();
						AppUtils.logDebug("Photo", "num =" + readNum + " Head[7] = " + header[7]);
					}
				} catch (IOException e) {
					// Any IO error in the exchange drops this connection, waits 800 ms and starts
					// over with a new connection and header.
					DeviceUtils.closeSocket(socket);
					socket = null;
					address = null;
					outputStream = null;
					e.printStackTrace();
					AppUtils.getInstance();
					AppUtils.logDebug("Photo", "IO Error");
					try {
						Thread.sleep(800L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}
				// Reached only when the second reply had byte 7 equal to 7; the socket is then
				// closed after a 500 ms pause and the thread ends after another 800 ms.
				if (socket != null) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						outputStream.close();
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					socket = null;
					address = null;
					outputStream = null;
					try {
						Thread.sleep(800L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}
	
	
}
