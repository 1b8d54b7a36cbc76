/*
 * Keeps a long-lived TCP link to a push server and turns each incoming frame into a Handler
 * message. The run loop reuses the socket held by mSingleApp or opens a new one and registers with
 * a type-11 packet carrying the device id. It then reads frames made of a 7-byte header plus a
 * body whose length comes from that header. Any failed connect, read error or timeout goes through
 * closeSocket, which clears the shared socket and pauses before the outer loop reconnects. The
 * static running flag is the stop signal for every loop here, and type 24/25 frames also update
 * GlobalState and may start a VideoStreamThread.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.mSingleApp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/******************************************************************************/
/**
 * 用户接收推送消息的线程
 * 
 * */
/*****************************************************************************/
public final class MessageRecvThread extends Thread {
	/**
	 * Static, so it is shared by every instance; each loop in run and the back-off in closeSocket
	 * re-check it, and this class never sets it.
	 */
	public static volatile boolean running = false;
	private Handler handler = null;
	/**
	 * The current connection; it is also published through app.setSocket so other code can reach
	 * it, and it is cleared there again on close.
	 */
	private Socket socket = null;
	private String serverIp = null;
	private int serverPort = 0;
	private InetSocketAddress serverAddress = null;
	private mSingleApp app;
	private String deviceId;
	/**
	 * Recreated from the socket each time the outer loop connects or reconnects.
	 */
	private DataInputStream inputStream = null;
	// 消息头
	private byte[] headBuf = new byte[7];
	// 数据包
	private byte[] dataBuf = new byte[1024];
	// 读取的数据
	private ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
	/**
	 * Holds the last decoded body text between frames; bodies are always decoded as GB2312.
	 */
	private String lastMessage;
	/**
	 * getId is valid here because the Thread constructor has already run by the time field
	 * initialisers execute.
	 */
	private String threadName = "mMsgRecThread" + this.getId();

	public MessageRecvThread(Handler handler, String serverIp, int serverPort, mSingleApp app, String deviceId) {
		this.handler = handler;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.app = app;
		this.deviceId = deviceId;
	}

	/*************************************************************************/
	/** 关闭socket连接
	 * 
	 */
	/*************************************************************************/
	private void closeSocket() {
		int iTemp = 0;
		AppUtils.getInstance().logDebug(threadName, "free socket");
		// Cleared first so the next outer-loop pass finds no shared socket and builds a fresh
		// connection instead of reusing the closed one.
		app.setSocket(null);
		// 释放原有的socket
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reconnect back-off of 100 ms steps, at most 15 steps (1.5 s); if running is already
		// false the wait is skipped so the thread can exit promptly.
		while (running == true && (++iTemp <= 15)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/************************************************************************/
	/** 发送消息给服务
	 * 
	 * @param iMessage
	 * @param iParam
	 */
	/************************************************************************/
	private void postMessage(int iMessage, int iParam) { 
		// arg1 carries the message category and arg2 its parameter; nothing is sent when no
		// handler was given.
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = iMessage;
			msg.arg2 = iParam;
			handler.sendMessage(msg);
		}
	}

	/************************************************************************/
	/**
	 * 发送消息给服务，消息带文本
	 * 
	 * @param iMessage
	 *            消息类型
	 * @param iParam
	 *            参数
	 * @param sParam
	 *            文本参数
	 */
	/************************************************************************/
	private void postMessageWithText(int iMessage, int iParam, String sParam) {
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = iMessage;
			msg.arg2 = iParam;
			msg.obj = sParam;
			handler.sendMessage(msg);
		}
	}

	/** 接收推送消息 */
	@Override
	public final void run() {
		// readRet doubles as the error flag after each read loop: -1 means end of stream or an
		// IOException, including a read timeout.
		int readRet = -1;// 读取socket的返回值
		int dataLen = 0;
		int dataTotal = 0;// 需要读取的长度
		int dataType = 0;// 读取的消息类型

		AppUtils.getInstance().logDebug(threadName, "Msg Thread Start");

		while (running == true) {
			AppUtils.getInstance().logDebug(threadName, "con");
			// 有可能重连
			socket = app.getSocket();
			if (socket == null) {
				socket = new Socket();
				serverAddress = new InetSocketAddress(serverIp, serverPort);
				AppUtils.getInstance().logDebug(threadName, "Msg IP : " + serverIp + " Port:" + serverPort);
				try {
					// The connect waits up to 8 s; the 16 s read timeout makes a silent server
					// surface as an IOException in the read loops below, which closes and
					// reconnects.
					socket.connect(serverAddress, 8000);
					socket.setSoTimeout(1000 * 16);
				} catch (IOException e) {
					e.printStackTrace();
					AppUtils.getInstance().logDebug(threadName, "Connect server failed");
					closeSocket();
					continue;
				}
				
				try {
					DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
					//注册设备
					outputStream.write(app.buildPacket((byte) 11, deviceId));
					outputStream.flush();
				} catch(IOException ex) {
					AppUtils.getInstance().logDebug(threadName, "Get outputstream failed");
					ex.printStackTrace();
					closeSocket();
					continue;
				}
				app.setSocket(socket);
			}
			AppUtils.getInstance().logDebug(threadName, "set socket");

			try {
				inputStream = new DataInputStream(socket.getInputStream());
			} catch (IOException e1) {
				AppUtils.getInstance().logDebug(threadName, "Get inputstream failed");
				e1.printStackTrace();
				closeSocket();
				continue;
			}
			AppUtils.getInstance().logDebug(threadName, "Set App Socket");
			app.setSocket(socket);

			// Each pass handles one frame; a break returns to the outer loop, which reconnects
			// while running is still true.
			while (true == running) {
				// 接收头
				readRet = -1;
				dataLen = 0;
				// read may return fewer bytes than asked, so this loops until all 7 header bytes
				// are in; if running turns false midway, the partial header is parsed but the
				// running check after the body read exits before dispatch.
				while ((true == running) && (dataLen < 7)) {
					try {
						readRet = inputStream.read(headBuf, dataLen, 7 - dataLen);
					} catch (IOException e2) {
						e2.printStackTrace();
						readRet = -1;
						AppUtils.getInstance().logDebug(threadName, "rev head data error ");
					}
					if (readRet == -1) {
						break;
					}
					dataLen += readRet;
				}// end recieve head
					// 发生错误直接退出
				if (readRet == -1) {
					closeSocket();
					AppUtils.getInstance().logDebug(threadName, "rev head data -1 ");
					break;
				}
				// mSingleApp helpers derive three values from the header: the type chosen by the
				// switch, dataLen (used later as an on/off flag for types 24 and 25) and
				// dataTotal, the body length still to read.
				dataType = mSingleApp.unsignedFirstByte(headBuf);
				dataLen = mSingleApp.bytesToInt(headBuf);
				dataTotal = mSingleApp.bytesToShort(headBuf);
				// 接收消息 不够一个包读
				bodyStream.reset();
				while ((true == running) && (dataTotal > 0)) {
					readRet = -1;
					// 只抓一个包
					if (dataTotal <= 1024) {
						try {
							readRet = inputStream.read(dataBuf, 0, dataTotal);
						} catch (IOException e1) {
							e1.printStackTrace();
							readRet = -1;
							AppUtils.getInstance().logDebug(threadName, "rev  data error ");
						}
						// 发生错误直接退出
						if (readRet == -1) {
							break;
						}
						dataTotal -= readRet;
						bodyStream.write(dataBuf, 0, readRet);
					} else // 抓太多的包
					{
						try {
							readRet = inputStream.read(dataBuf);
						} catch (IOException e) {
							e.printStackTrace();
							readRet = -1;
						}
						// 发生错误直接退出
						if (readRet == -1) {
							break;
						}
						dataTotal -= readRet;
						bodyStream.write(dataBuf, 0, readRet);
					}
				}// end recieve body
				// 发生错误直接退出
				if (readRet == -1) {
					AppUtils.getInstance().logDebug(threadName, "rev data -1 ");
					closeSocket();
					break;
				}
				// This check comes after both read loops so that a frame cut short by the stop
				// flag is never dispatched.
				if (false == running) {
					AppUtils.getInstance().logDebug(threadName, "exit with flag is false ");
					break;
				}
				// 不同种类的消息
				switch (dataType) {
				// 在线视频请求
				case 1:
					AppUtils.getInstance().logDebug(threadName, "Type : 在线视频请求");
					break;
				// 在线音频请求
				case 2:
					AppUtils.getInstance().logDebug(threadName, "Type : 2");
					try {
						lastMessage = new String(bodyStream.toByteArray(), "GB2312");
						AppUtils.getInstance().logDebug(threadName, lastMessage);
						// The type-2 body text is forwarded as category 8, parameter 13.
						postMessageWithText(8, 13, lastMessage);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					AppUtils.getInstance().logDebug(threadName, "Type : 在线音频请求");
					break;
				// 文件下载请求
				case 3:
					AppUtils.getInstance().logDebug(threadName, "Type : 文件下载请求");
					break;
				// 在线列表请求
				case 4:
					AppUtils.getInstance().logDebug(threadName, "Type : 在线列表请求");
					break;
				// GPS信息请求
				case 5:
					AppUtils.getInstance().logDebug(threadName, "Type : GPS信息请求");
					break;
				// 文件列表请求
				case 6:
					AppUtils.getInstance().logDebug(threadName, "Type : 文件列表请求");
					break;
				// 手机在线文件列表
				case 7:
					AppUtils.getInstance().logDebug(threadName, "Type : 手机在线文件列表");
					break;
				// 快球命令请
				case 8:
					AppUtils.getInstance().logDebug(threadName, "Type : 快球命令请");
					break;
				// 心跳包请求
				case 9:
					AppUtils.getInstance().logDebug(threadName, "Type : 心跳包请求");
					break;
				case 10:
					AppUtils.getInstance().logDebug(threadName, "Type : 所有文件列表");
					break;
				// 设备注册请求
				case 11:
					AppUtils.getInstance().logDebug(threadName, "Type : 设备注册");
					// An incoming type 11 is reported as category 12, parameter 1, without
					// decoding the body.
					postMessage(12, 1);
					break;
				case 12:
					AppUtils.getInstance().logDebug(threadName, "Type : 12");
					break;
				case 13: {
					try {
						lastMessage = new String(bodyStream.toByteArray(),"GB2312");
						// The length counts characters after GB2312 decoding, not bytes.
						int len = lastMessage.length();
						AppUtils.getInstance().logDebug("mParaParSe", "Data :" + lastMessage + "  Len:" + len);
						// 长度不能小于8
						if (len < 8) {
							AppUtils.getInstance().logDebug("mParaParSe", "Len<8 return");
						} else {
							// Fixed layout: "CMVS1AB5$" (9 characters) gives command "CM", type
							// "V", action "S1", content "AB", check "5" and end "$", and later
							// posts category 1, parameter 1.
							String strCMD = lastMessage.substring(0, 2);
							String strType = lastMessage.substring(2, 3);
							String strAction = lastMessage.substring(3, 5);
							String strContent = lastMessage.substring(5, len - 2);
							String strCheckValue = lastMessage.substring(len - 2, len - 1);
							String strEnd = lastMessage.substring(len - 1);

							AppUtils.getInstance().logDebug("mParaParSe", "StrCMD :" + strCMD);
							AppUtils.getInstance().logDebug("mParaParSe", "StrType :" + strType);
							AppUtils.getInstance().logDebug("mParaParSe", "StrAction :" + strAction);
							AppUtils.getInstance().logDebug("mParaParSe", "StrContent :" + strContent);
							AppUtils.getInstance().logDebug("mParaParSe", "CheckValue :" + strCheckValue);
							AppUtils.getInstance().logDebug("mParaParSe", "StrEnd :" + strEnd);

							// 判断是信息结构是否正确
							if ((false == strCMD.equals("CM")) || (false == strEnd.equals("$"))) {
								AppUtils.getInstance().logDebug("mParaParSe", "Head or End not equel return");
							}
							// Branch order matters: the CMCASENO prefix is tested first, then
							// "controlL/R/U/D" anywhere in the text, then CMVFBL, and only then
							// the type letter, so a CMVFBL frame, whose type letter is "V", never
							// reaches the V branch.
							String prefix = lastMessage.substring(0, 8);
							AppUtils.getInstance().logDebug("mParaParSe","CMCASENO:" + prefix);

							if (prefix.equals("CMCASENO")) {
								// Everything after the 8-character prefix is taken as the case
								// number, including any trailing check and end characters.
								String caseno=lastMessage.substring(8);
								AppUtils.getInstance().logDebug("mParaParSe","CMCASENO"+ caseno);
								postMessageWithText(8, 37, caseno);
							}
							else if (lastMessage.contains("controlL")) 
							{
								postMessage(11, 3);
							}
							
							else if (lastMessage.contains("controlR")) 
							{
								postMessage(11, 4);
							}
							
							else if (lastMessage.contains("controlU")) 
							{
								postMessage(11, 1);
							}
							
							else if (lastMessage.contains("controlD")) 
							{
								postMessage(11, 2);
							}
								
							else if (lastMessage.contains("CMVFBL"))
							{
								int indexOfFirstHash;//第1个#所在位置
						        int indexOfSecondHash; //第2个#所在位置
						        // The expected form is "CMVFBL<pixel>#<quality>#...": if either
						        // '#' is missing, a substring call throws, and the catch below
						        // only logs it.
						        indexOfFirstHash = lastMessage.indexOf("#");
								indexOfSecondHash = lastMessage.indexOf("#",indexOfFirstHash+1);
								AppUtils.getInstance().logDebug("CMVFBL",indexOfFirstHash+":"+indexOfSecondHash);
								try{
								String pixel=lastMessage.substring(6,indexOfFirstHash);
								AppUtils.getInstance().logDebug("pixel",pixel);
								String quality=lastMessage.substring(indexOfFirstHash+1,indexOfSecondHash);
								AppUtils.getInstance().logDebug("quality",quality);
								// Pixel values 1, 2 and 3 map to parameters 12, 11 and 10, the
								// same values the V branch uses for R2, R1 and R0; any other pixel
								// falls back to the quality number.
								if("1".equals(pixel))
								{
									postMessage(1, 12);
									AppUtils.getInstance().logDebug("pixel","1");
								}
								else if("2".equals(pixel))
								{
									postMessage(1, 11);
									AppUtils.getInstance().logDebug("pixel","2");
								}
								else if("3".equals(pixel))
								{
									postMessage(1, 10);
									AppUtils.getInstance().logDebug("pixel","3");
								}
								else{
									try{
									float qualityint = Float.valueOf(quality);
								// Quality "0.6" gives 14 (as Q1 does); a value below 0.5 gives 15
								// and one of 0.75 or more gives 13, matching Q2 and Q0.
								if(qualityint<0.5)
								{
									postMessage(1, 15);
									AppUtils.getInstance().logDebug("quality",qualityint+":1");
								}
								else if(qualityint>=0.5&&qualityint<0.75){
									postMessage(1, 14);
									AppUtils.getInstance().logDebug("quality",qualityint+":2");
								}
								else if(qualityint>=0.75)
								{
									postMessage(1, 13);
									AppUtils.getInstance().logDebug("quality",qualityint+":3");
								}
								}
									catch (NumberFormatException e) {
									AppUtils.getInstance().logDebug("quality","NumberFormatException:" + e.toString());
								}
							}
							}
							catch (IndexOutOfBoundsException e) {
								AppUtils.getInstance().logDebug("quality","IndexOutOfBoundsException:" + e.toString());
							}
							}
							else if (strType.equals("V"))
							{
								// Action codes map to category-1 parameters in order: S0-S1 to
								// 0-1, F0-F7 to 2-9, R0-R2 to 10-12, Q0-Q2 to 13-15, L0-L1 to
								// 16-17; unknown actions post nothing.
								if (strAction.equals("S0")) {
									postMessage(1, 0);
								} else if (strAction.equals("S1")) {
									postMessage(1, 1);
								} else if (strAction.equals("F0")) {
									postMessage(1, 2);
								} else if (strAction.equals("F1")) {
									postMessage(1, 3);
								} else if (strAction.equals("F2")) {
									postMessage(1, 4);
								} else if (strAction.equals("F3")) {
									postMessage(1, 5);
								} else if (strAction.equals("F4")) {
									postMessage(1, 6);
								} else if (strAction.equals("F5")) {
									postMessage(1, 7);
								} else if (strAction.equals("F6")) {
									postMessage(1, 8);
								} else if (strAction.equals("F7")) {
									postMessage(1, 9);
								} else if (strAction.equals("R0")) {
									postMessage(1, 10);
								} else if (strAction.equals("R1")) {
									postMessage(1, 11);
								} else if (strAction.equals("R2")) {
									postMessage(1, 12);
								} else if (strAction.equals("Q0")) {
									postMessage(1, 13);
								} else if (strAction.equals("Q1")) {
									postMessage(1, 14);
								} else if (strAction.equals("Q2")) {
									postMessage(1, 15);
								} else if (strAction.equals("L0")) {
									postMessage(1, 16);
								} else if (strAction.equals("L1")) {
									postMessage(1, 17);
								}
							}
							else if (strType.equals("P"))
							{
								// Type P uses category 2 and type T below uses category 3, each
								// with a small action table.
								if (strAction.equals("S0")) {
									postMessage(2, 0);
								} else if (strAction.equals("R2")) {
									postMessage(2, 1);
								} else if (strAction.equals("R3")) {
									postMessage(2, 2);
								} else if (strAction.equals("R4")) {
									postMessage(2, 3);
								}
							}
							else if (strType.equals("T"))
							{
								if (strAction.equals("S0")) {
									postMessage(3, 0);
								} else if (strAction.equals("S1")) {
									postMessage(3, 1);
								}
							}
							else if (strType.equals("M"))
							{
								// 发送message
								postMessageWithText(5, 0, strContent);
							} else if (strType.equals("O"))
							{
								// Type O acts only when the content is exactly "0", and then maps
								// S0/S1 to category 6, parameters 0/1.
								if (strContent.equals("0")) {
									if (strAction.equals("S0")) {
										postMessage(6, 0);
									} else if (strAction.equals("S1")) {
										postMessage(6, 1);
									}
								}
							} else if (strType.equals("F")) {
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					AppUtils.getInstance().logDebug(threadName, "Type : 13-" + lastMessage);
					break;
				}
				case 21:
					AppUtils.getInstance().logDebug(threadName, "Type : 21");
					postMessage(1, 21);
					break;
				case 22:
					AppUtils.getInstance().logDebug(threadName, "Type : 22");
					postMessage(1, 22);
					break;
				case 23:
					try {
						lastMessage = new String(bodyStream.toByteArray(), "GB2312");
						AppUtils.getInstance().logDebug(threadName, lastMessage);
						postMessageWithText(8, 36, lastMessage);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					AppUtils.getInstance().logDebug(threadName, "Type : 23");
					break;
				case 24:
					AppUtils.getInstance().logDebug(threadName, "Type : 24");
				// Type 24 has no break, so after logging it runs on into the type-25 handling.
				case 25:
					AppUtils.getInstance().logDebug(threadName, "Type : 25");
					try {
						lastMessage = new String(bodyStream.toByteArray(),"GB2312");
						// dataLen here is the header value, not a count of bytes read: 1 starts
						// web streaming, 0 stops it, and any other value only decodes the text.
						if (1 == dataLen) {
							try {
								String webInfo = new String(bodyStream.toByteArray(),"GB2312");
								// 字符串中是否有":"符号
								int firstColon = webInfo.indexOf(":");
								// The body is "id:ip:port": "dev:host:554" has colons at 3 and 8,
								// giving id "dev", ip "host" and port 554. Without two colons
								// nothing is stored; a non-numeric port throws after id and ip are
								// already set, and the exception is only printed.
								int secondColon = webInfo.indexOf(":", firstColon + 1);
								AppUtils.getInstance().logDebug(threadName, "Type : 24---" + lastMessage);
								if (secondColon > firstColon) {
									GlobalState.webId = webInfo.substring(0,firstColon);
									GlobalState.webIp = webInfo.substring(firstColon + 1, secondColon);
									GlobalState.webPort = Integer.parseInt(webInfo.substring(secondColon + 1));
									AppUtils.getInstance().logDebug(threadName,"m_strweb_id:" + GlobalState.webId);
									AppUtils.getInstance().logDebug(threadName,"m_strweb_ip:" + GlobalState.webIp);
									AppUtils.getInstance().logDebug(threadName,"m_iweb_port:" + GlobalState.webPort);
									
	                                // 如果当前没有走,就走
									if (GlobalState.webVideoRunning == false) 
									{
										GlobalState.webVideoRunning = true;
										// 开启视频推流线程
										(new Thread(new VideoStreamThread(app, handler, deviceId))).start();
										postMessage(8, 31);
									}

								}
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							} catch (NumberFormatException e1) {
								e1.printStackTrace();
							}
						}
						if (0 == dataLen) {
							AppUtils.getInstance().logDebug(threadName, "Type : 24---Close");
							// Clearing the flag lets a later type 24/25 frame with flag 1 start a
							// new streaming thread.
							GlobalState.webVideoRunning = false;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 26:
					AppUtils.getInstance().logDebug(threadName, "Type : 26");
					try {
						lastMessage = new String(bodyStream.toByteArray(), "GB2312");
						if (lastMessage != null) {
							// Type-26 text is sent twice: as category 8, parameter 38, then as
							// category 700 with the type number as the parameter; type 31 uses
							// category 700 the same way.
							postMessageWithText(8, 38, lastMessage);
						}
						postMessageWithText(700, 26, lastMessage);
						AppUtils.getInstance().logDebug(threadName, "Type : 26 -" + lastMessage);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 31:
					try {
						lastMessage = new String(bodyStream.toByteArray(),"GB2312");
						postMessageWithText(700, 31, lastMessage);
						AppUtils.getInstance().logDebug(threadName, "Type : 31 -" + lastMessage);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				}// switch
			}// repeat
		}// repeat
		AppUtils.getInstance().logDebug(threadName, "VideoUI : Finish");
	}// end run

}
