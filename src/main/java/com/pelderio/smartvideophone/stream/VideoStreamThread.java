/*
 * Streams video bytes queued by a producer to a TCP server, reconnecting until stopped; configure
 * must set host, port, request packet and handler before start. writeVideo appends frames to a
 * shared buffer under lock. run connects, sends the request, checks an 8-byte reply header and
 * starts an UploadBeatThread. Then, every 80 ms, it drains the buffer into StoreFileThread and the
 * socket. Backpressure goes out as message 0xE2 (3 on, 4 off). Connection state goes out under
 * msgId 0x13D: 100 when sending starts, 101 when a connection ends, and the header status when it
 * is not 2.
 */
package com.pelderio.smartvideophone.stream;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;
import com.pelderio.smartvideophone.network.DeviceUtils;
import com.pelderio.smartvideophone.network.MessagePacker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

// 发送视频数据。
public final class VideoStreamThread extends Thread {
	/**
	 * Static and shared: bytes sent since the last reset, updated under the class monitor in run
	 * and resetVideoSize, and read by writeVideo to refuse frames above maxBufferSize.
	 */
	public static int videoSize = 0; // 已发送视频长度
	// 缓存过多标记
	public static boolean bufferFull = false;
	/**
	 * Counts frames refused because the buffer is full, wrapping back to 0 after reaching 3.
	 */
	public static int dropCount = 0;

	private String host;// 服务器端IP
	private int port; // 服务器端端口
	private String logTag = this.getClass().getSimpleName() + ":" + this.getId();// LOG
																					// tag
	private byte[] request;// 视频头
	private Socket socket = null;
	private DataOutputStream output = null; // 输出流
	protected DataInputStream input = null;// 数据输入流
	private byte[] chunk = null; // 发送数据
	private byte[] header = new byte[8];

	private MessageSender messageSender = new MessageSender();
	private final int msgId = 0x13D;
	/**
	 * Bytes queued but not yet sent; writeVideo and run touch it only while holding lock.
	 */
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	public Object lock = new Object();
	/**
	 * 40960 bytes; writeVideo refuses frames once videoSize exceeds this.
	 */
	public int maxBufferSize = 40 * 1024;

	private boolean running = false;// 运行标记
	/**
	 * True before start and again after run returns, false while run is active.
	 */
	private boolean finished = true;// 结束标记
	private Thread beatThread = null;// beat线程

	public static synchronized void resetVideoSize() {
		AppUtils.getInstance().logDebug("mDeleteCount",
				"Delete size:" + videoSize);
		videoSize = 0;
	}

	/**
	 * 执行前的准备工作
	 * 
	 * @param host
	 *            服务器IP
	 * @param port
	 *            服务器端口
	 * @param request
	 *            请求
	 * @param handler
	 *            handler
	 */
	public final void configure(String host, int port, byte[] request,
			Handler handler) {
		this.host = host;
		this.port = port;
		this.request = request;
		messageSender = new MessageSender(handler);
	}

	/**
	 * 回写数据
	 * 
	 * @param data
	 */
	public final boolean writeVideo(byte[] data) {
		boolean result = false; // 返回发送是否成功
		// 缓存数据太多
		if (videoSize > maxBufferSize) {
			AppUtils.getInstance().logDebug(logTag, "VideoSize:" + videoSize);
			if (!bufferFull) {
				messageSender.send(0xE2, 3);
				bufferFull = true;
			}
			return false;
		} else if (bufferFull) {
			messageSender.send(0xE2, 4);
			bufferFull = false;
		}

		// A null frame returns false without touching the buffer, although the backpressure state
		// above has already been updated.
		if (data != null) { // 有数据
			// 写数据
			synchronized (lock) {
				if (buffer.size() >= 10000) {
					// 丢弃帧标记
					dropCount++;
					if (dropCount >= 3) {
						dropCount = 0;
					}
					if (!bufferFull) {
						messageSender.send(0xE2, 3);
						bufferFull = true;
					}

				} else {
					// 解除丢帧
					if (bufferFull) {
						messageSender.send(0xE2, 4);
						bufferFull = false;
					}
					try {
						buffer.write(data);
						result = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;

	}

	/**
	 * 获取Socket
	 * 
	 * @return Socket
	 */
	public final Socket getSocket() {
		return socket;
	}

	/**
	 * 停止前的准备工作与 结束线程
	 * 
	 */
	public final void stopRunning() {
		// Clearing running before closing makes run leave its loops instead of reconnecting;
		// closeSocket alone only drops the current connection, and run reconnects while running
		// holds.
		running = false;

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * 关闭Socket
	 */
	public final void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * * 判断线程是否已经结束
	 * 
	 * @return boolean
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * 判断线程是否在运行
	 * 
	 * @return boolean
	 */
	public final boolean isRunning() {
		return running;
	}

	@Override
	public final void run() {
		running = true;
		finished = false;
		// 循环直到程序运行结束
		while (running) {
			// 开始链接服务器
			AppUtils.getInstance().logDebug(
					logTag,
					new StringBuffer().append("start Connet ip:").append(host)
							.append("-").append(port).toString());
			// The worker keeps its own reference: stopRunning and closeSocket null the field
			// from other threads, and closing it is enough to end this connection's I/O.
			Socket socket = this.socket = DeviceUtils.getInstance().connectSocket(host, port, 10000,
					8000);

			// 如果连接成功 否则暂停0.2秒
			if (socket == null) {
				try {
					Thread.sleep(0xC8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AppUtils.getInstance().logDebug(
						logTag,
						new StringBuffer().append("Connet ip:").append(host)
								.append("-").append(port).append(" failed")
								.toString());
				continue;
			}
			AppUtils.getInstance().logDebug(logTag,
					new StringBuffer().append("socket info : ")
							.append(socket.toString()).toString());
			// 清除缓存数据
			synchronized (lock) {
				// Frames queued while no connection existed are dropped, so a new connection
				// starts with data written after it.
				buffer.reset();
			}
			// 发送请求包
			try {

				AppUtils.getInstance().logDebug(
						logTag,
						new StringBuilder()
								.append("send data : ")
								.append(DeviceUtils.getInstance()
										.bytesToGb2312(request)).toString());

				// Reads on this connection wait up to 25000 ms; a timeout during the header read
				// counts as failure and leads to a reconnect.
				socket.setSoTimeout(25000);
				output = new DataOutputStream(socket.getOutputStream());
				input = new DataInputStream(socket.getInputStream());
				output.write(request);
				output.flush();
			} catch (IOException e) {// 如果出错 则继续下一个循环
				e.printStackTrace();
				try {
					Thread.sleep(0xC8);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				AppUtils.getInstance().logDebug(logTag,
						"send data failed :" + e.toString());
				DeviceUtils.getInstance().closeSocket(socket);
				continue;
			}
			// videoSize restarts at 0 for each connection, which also lifts the writeVideo limit.
			videoSize = 0;
			// 接收返回数据
			int headRead = 0;
			// 收返回消息头
			while (running && headRead < header.length) {
				try {
					// 执行读取
					int len = input.read(header, headRead, header.length - headRead);

					// 收到 -1 触发fail
					if (len == -1) {
						headRead = len;
						break;
					} else {
						headRead += len;
					}
				} catch (IOException e) {
					e.printStackTrace();
					headRead = -1;
					AppUtils.getInstance().logDebug(logTag,
							"Rec Head data error : " + headRead);
					break;
				}
			}

			// Requires a full 8-byte header whose first byte is 64; anything else drops this
			// connection and retries.
			if (headRead != header.length || header[0] != 64) {
				AppUtils.getInstance().logDebug(
						logTag,
						new StringBuffer()
								.append("Rec Head data Break: error ID -1   Head Type :")
								.append(header[0]).toString());
				DeviceUtils.getInstance().closeSocket(socket);
				continue;
			}
			// Only status 2 lets streaming go on; any other status is forwarded to the handler and
			// ends the thread without reconnecting.
			if (MessagePacker.getInstance().getStatusByte(header) != 2) {

				AppUtils.getInstance().logDebug(logTag,
						"Head State :" + header[7]);
				messageSender.send(msgId,
						MessagePacker.getInstance().getStatusByte(header));
				running = false;
				DeviceUtils.getInstance().closeSocket(socket);
				break;
			} else {
				// 启动beat线程
				if (!UploadBeatThread.running) {
					UploadBeatThread.running = true;
					beatThread = new Thread(new UploadBeatThread(this, messageSender));
					beatThread.start();
				}

			}

			AppUtils.getInstance().logDebug(logTag, "start send video data");
			// 准备传输
			messageSender.send(msgId, 100);

			while (running) {

				try {
					// Frames are batched: after each 80 ms pause, everything queued so far is
					// taken as one chunk.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (lock) {
					// 加锁
					int count = buffer.size();
					if (count <= 0) {
						continue;
					}
					// 从队列中获取数据
					chunk = buffer.toByteArray();
					buffer.reset();

				}

				try {
					AppUtils.getInstance().logDebug(logTag,
							"start send video data");

					// Each chunk also goes to StoreFileThread before it is written to the socket.
					StoreFileThread.appendExtra(chunk, chunk.length);

					// 发送消息
					output.write(chunk, 0, chunk.length);
					output.flush();
					// Locks the class so the update shares a monitor with the static synchronized
					// resetVideoSize.
					synchronized (VideoStreamThread.class) {
						videoSize += chunk.length;
					}
					AppUtils.getInstance().logDebug(logTag,
							"send video data Len: " + chunk.length);

				} catch (IOException e) {

					e.printStackTrace();
					AppUtils.getInstance().logDebug(logTag,
							"Send video data error");

					// A send error leaves only the inner loop; the cleanup below runs, and the
					// outer loop reconnects if running is still set.
					break;
				}

			} // 继续下一个循环

			// The beat flag is cleared and, further down, the beat thread joined, so the loop
			// reconnects only after that thread has returned.
			UploadBeatThread.running = false;
			messageSender.send(msgId, 101);
			// 清除缓存并释放socket
			synchronized (lock) {
				buffer.reset();
			}
			DeviceUtils.getInstance().closeSocket(socket);
			// 等旧的beat线程结束后再重连
			if (beatThread != null) {
				try {
					beatThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				beatThread = null;
			}

		}
		// 发送停止
		messageSender.send(msgId, 101);
		// This final 101 follows the one sent for the last connection, so a stop during a live
		// connection produces two 101 messages.
		finished = true;
		AppUtils.getInstance().logDebug(logTag, "finish");
	}
}
