/*
 * Uploads one file to a server over a single TCP connection and reports each stage through
 * statusSender with what code msgWhat. The constructor only stores the target, the file path and
 * the header payload, and all network work happens in run on the thread. run sends the payload,
 * waits for an 8-byte reply whose status must be 0x02, streams the file in 1024-byte chunks, then
 * waits for a second 8-byte reply whose status must be 0x07. Progress and result codes go out as
 * 0x01 to 0x05, and the socket and file are closed in finally on every path that got a connection.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.c.MessageSender;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * ClassName : FileUploadThread
 * Function : 上传文件
 */
public final class FileUploadThread extends Thread{

	private String host ;
	private int port ;

	private Socket socket = null ;
	private DataOutputStream outputStream = null ;
	private DataInputStream inputStream = null ;

	//文件路径
	private String filePath = null ;

	//状态消息发送
	private MessageSender statusSender ;

	//日志标记
	private String tag = getClass().getSimpleName() + ":" + this.getId() ;
	//消息标记
	private int msgWhat = 0x7d;
	//回复包缓存
	private byte[] headerBuffer = new byte[8];

	/**
	 * Sent as-is before any file bytes and must already be the complete request header, because
	 * the reply to it decides whether the file is sent at all.
	 */
	private byte[] payload ;

	//分段文件
	private byte[] dataBuffer = new byte[1024];

	/**
	 * 
	 * @param host 服务器ip
	 * @param port 服务器port
	 * @param filePath 上传文件的路径
	 * @param payload 消息报文体
	 * @param handler 消息回调
	 */
	public FileUploadThread(String host , int port , String filePath , byte[] payload , Handler handler ) {

		this.host = host ;
		this.port = port ;
		this.filePath = filePath ;

		this.statusSender = new MessageSender(handler) ;
		this.payload = payload ;

	}
	
	/**
	 * 
	 * @param Msg
	 *            需要转码的字节数
	 * @return 转码后字符串
	 */
	private static String decodeGb2312(byte[] Msg) {
		// A null array ends in the NullPointerException catch, so logging a missing payload prints
		// "ByteToString error" instead of failing.
		String temp = "";
		try {
			temp = new String(Msg, 0, Msg.length, "GB2312");

		} catch (NullPointerException e) {
			temp = "ByteToString error";
		} catch (IndexOutOfBoundsException e) {
			temp = "ByteToString error";
		} catch (UnsupportedEncodingException e2) {
			temp = "ByteToString error";
		}

		return temp;
	}

	/**
	 * 
	 * @param IP
	 *            连接IP
	 * @param Port
	 *            端口
	 * @return 按给定ip与端口连接后的Socket
	 */
	private static Socket connectSocket(String IP, int Port) {
		Socket socket = new Socket();
		try {
			InetSocketAddress addr = new InetSocketAddress(IP, Port);
			// Both the connect timeout and the read timeout are 8000 ms, so either reply wait in
			// run fails with an IOException after 8 seconds of silence.
			socket.connect(addr, 8000);
			socket.setSoTimeout(8000);
		} catch (IOException e) {
			e.printStackTrace();
			socket = null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			socket = null;
		}
		return socket;
	}

	@Override
	public void run() {
		//等待连接服务器
		statusSender.send(msgWhat , 0x01) ;

		//连接服务器
		socket = connectSocket(host , port) ;
		// Connection failure reports 0x02 then 0x03 and returns before the try block, so there is
		// nothing for finally to close.
		if(socket == null){
			//连接服务器失败
			statusSender.send(msgWhat , 0x02) ;
			statusSender.send(msgWhat , 0x03) ;
			AppUtils.getInstance().logDebug(tag , "connect server " + host + "-" + port + "failed return " ) ;
			return ;
		}
		AppUtils.getInstance().logDebug(tag , "socket info : " + socket.toString()) ;
		
		RandomAccessFile randomAccessFile = null ;
		try {
			AppUtils.getInstance().logDebug(tag , "send data : " + decodeGb2312(payload));
			//创建输入输出流
			outputStream = new DataOutputStream(socket.getOutputStream()) ;

			inputStream = new DataInputStream(socket.getInputStream() ) ;
			outputStream.write(payload) ;
			outputStream.flush(); 
			
			//等待回应
			int readCount = inputStream.read(headerBuffer) ;
			
			
			//判断回应状态
			int status = MessagePacker.getInstance().getStatusByte(headerBuffer) ;
			// The reply is taken from one read call, so an 8-byte header that arrives split across
			// reads gives readCount below 8 and counts as a failed upload.
			AppUtils.getInstance().logDebug(tag , "read data num-" + readCount + " state - " + status ) ;
			// The server must answer the payload with exactly 8 bytes and status 0x02; otherwise
			// 0x04 then 0x02 are reported and the return still runs finally.
			if(readCount != 8 || status != 0x02){
				//上传文件异常
				statusSender.send(msgWhat , 0x04 ) ;
				statusSender.send(msgWhat , 0x02) ;
				AppUtils.getInstance().logDebug(tag , "upload data failed - " + readCount + " state - " + status) ;
				return ;
			}
			//获取文件的相关信息
			File file = new File(filePath) ;
			// A missing file throws FileNotFoundException, which is an IOException, so it ends in
			// the catch below that reports 0x02 then 0x03.
			randomAccessFile = new RandomAccessFile(file, "r");
			randomAccessFile.seek(0) ;

			int chunkLen = 0;
			//发送文件
			while ((chunkLen = randomAccessFile.read(dataBuffer)) != -1) {
				// Only chunkLen bytes are written, so the last partial chunk (for example 300
				// bytes of a 2348-byte file after two full chunks) carries no stale data from
				// dataBuffer.
				outputStream.write(dataBuffer, 0, chunkLen);
				outputStream.flush();								
				AppUtils.getInstance().logDebug(tag , "send data len: " + chunkLen) ;
			}
			
			//等待回应
			readCount = inputStream.read(headerBuffer);
			
			status = MessagePacker.getInstance().getStatusByte(headerBuffer) ;
			// The end of the file is signalled only by the stop in writing; the second 8-byte
			// reply with status 0x07 is what confirms the server received it.
			if(readCount != 8 || status != 0x07){
				//上传文件异常
				statusSender.send(msgWhat , 0x04 ) ;
				statusSender.send(msgWhat , 0x02) ;
				AppUtils.getInstance().logDebug(tag , "upload data failed - " + readCount + " state - " + status) ;
				return ;
			}
			// On a confirmed upload 0x05 is reported, then 0x02, and control continues past
			// finally to the last send.
			if(status == 0x07){
				statusSender.send(msgWhat , 0x05) ;
				statusSender.send(msgWhat , 0x02) ;
				AppUtils.getInstance().logDebug(tag , "upload data failed - " + readCount + " state - " + status) ;
			}
			
		} catch (IOException e) {
			e.printStackTrace() ;
			AppUtils.getInstance().logDebug(tag , "send data error  " + e.toString()) ;
			statusSender.send(msgWhat , 0x02) ;
			statusSender.send(msgWhat , 0x03) ;
		} finally {
			//关闭文件与连接
			try {
				// The file is closed first, and an error on close is ignored so that the socket
				// below is still closed.
				if(randomAccessFile != null){
					randomAccessFile.close() ;
				}
			} catch (IOException e) {
			}
			DeviceUtils.closeSocket(socket) ;
		}
		
		AppUtils.getInstance().logDebug(tag , "finish") ;
		// Reached after a confirmed upload and after an IOException, but not after the early
		// returns inside the try.
		statusSender.send(msgWhat , 0x02) ;
	}

}
