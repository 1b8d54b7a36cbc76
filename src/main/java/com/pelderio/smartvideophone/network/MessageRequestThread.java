/*
 * Sends one request message to a server, reads a single framed reply and reports the outcome to a
 * Handler, with arg1 fixed at 0x65. run falls back from the primary host to the backup host and
 * writes an 8-byte header with type byte 0x02 followed by the UTF-8 payload. It reads an 8-byte
 * reply header and a body of at most 2048 bytes, then classifies the body by its bracketed prefix.
 * Only a "[9]" reply forwards the body text, with arg2 10. Every outcome that gets past connecting
 * ends with status 0x04, and a connection failure ends with 0x02 then 0x04.
 */
package com.pelderio.smartvideophone.network;

import android.os.Handler;
import android.os.Message;

import com.pelderio.smartvideophone.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * ClassName : MessageRequestThread
 * Function : 消息请求
 */
public final class MessageRequestThread extends Thread{
	private Handler handler = null ;

	private Socket socket = null ;
	private DataInputStream inputStream = null ;
	private DataOutputStream outputStream = null ;

	/**
	 * Holds the 8-byte reply header, whose bytes 4 to 7 hold the total length.
	 */
	private byte[] headerBuffer = new byte[8] ;
	private byte[] bodyBuffer   = new byte[2048] ;
	private String response ;
	private int readCount = -1 ;

	private ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream() ;
	private String tag ;

	private byte typeCode ;

	/**
	 * Starts as "" so that the comparisons below still run when tag extraction is skipped.
	 */
	private String msgType = "" ;



	/**
	 * 
	 * @param handler 回复回调句柄
	 * @param primaryHost 主服务器ip 
	 * @param primaryPort 主服务器port
	 * @param backupHost 备用服务器ip
	 * @param backupPort 备用服务器port
	 * @param payload 消息报文体
	 */
	public MessageRequestThread(Handler handler , String primaryHost , int primaryPort , String backupHost , int backupPort , String payload ) {
		tag = getClass().getSimpleName() ;
		this.handler = handler ;
		this.primaryHost = primaryHost ;
		this.primaryPort = primaryPort ;
		this.backupHost  = backupHost ;
		this.backupPort  = backupPort ;
		this.payload     = payload ;
		// The type byte 0x02 is written as the third byte of the frame and marks the message as a
		// request.
		this.typeCode    = 0x02 ;
	}

	private String primaryHost ;
	private int primaryPort ;

	private String backupHost ;
	private int backupPort ;

	private String payload ;

	/** 连接服务器
	 @param IP 服务器 IP
	 @param Port 服务器端 Port
	 @return 连接的socket
	 **/
	private static Socket connectSocket(String IP , int Port){
		// Connects with an 8-second connect timeout and a 15-second read timeout, and returns null
		// on failure so run can move on to the backup host.
		Socket socket = new Socket() ; 
		InetSocketAddress addr = new InetSocketAddress(IP, Port) ;
		try {
			socket.connect(addr , 8000) ;
			// 设置读超时时间15s
			socket.setSoTimeout(15000) ;
			return socket ;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		catch (SocketException e) {
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return null ;
	}

	/** 释放Socket
	 **/
	private void closeConnection(){
		if(socket != null){
			try {
				socket.close() ;
			}catch (IOException ex) {
				ex.printStackTrace();
			}
			socket = null ;
		}
		inputStream = null ;
		outputStream = null ;	
	}

	/** 消息回复
	 @param what 回复消息类型
	 **/
	private void sendStatus(int what){
		if(handler != null){
			Message message = new Message() ;
			// arg1 0x65 lets the shared handler tell these messages apart from the query thread's,
			// which use 0x66.
			message.arg1 = 0x65 ;
			message.arg2 = what ;
			handler.sendMessage(message) ;
		}
	}


	public void run() {
		int readPoint = 0 ;

		//等待连接服务器
		sendStatus(0x01) ;
		//连接服务器
		AppUtils.getInstance().logDebug(tag, "Start Connect " + primaryHost + ":" + primaryPort) ;
		socket = new Socket() ;
		// Only a null return from connectSocket triggers the backup attempt.
		socket = connectSocket(primaryHost , primaryPort) ;
		boolean connConfirm = false ;
		if(socket == null) {
			connConfirm = false ;
			AppUtils.getInstance().logDebug(tag, "Connect " + primaryHost + "  Failed") ;
		}
		else {
			connConfirm = true  ;
		}
		if(!connConfirm){
			AppUtils.getInstance().logDebug(tag, "Start Connect " + backupHost  + ":" + backupPort) ;
			socket = connectSocket(backupHost , backupPort) ;
			if(socket == null){
				connConfirm = false ;
				AppUtils.getInstance().logDebug(tag, "Connect " + backupHost + "  Failed") ;
			}
			else {
				connConfirm = true ;
			}
		}
		// Neither host connected: the handler gets 0x02 then 0x04.
		if(!connConfirm){
			//连接服务器失败
			sendStatus(0x02) ;
			sendStatus(0x04) ;
			return ;
		}
		//创建读写流
		try {
			inputStream = new DataInputStream(socket.getInputStream()) ;
			outputStream = new DataOutputStream(socket.getOutputStream()) ;
		} catch (IOException e1) {
			//获取读写流失败
			closeConnection() ;
			//发送失败消息
			sendStatus(0x03) ;
			sendStatus(0x04) ;
			AppUtils.getInstance().logDebug(tag, "Start Connect " + primaryHost + "  Failed") ;
			return ;
		}
		//发送数据
		try { 
			sendBuffer.write(0x01) ;
			sendBuffer.write(0x01) ;
			sendBuffer.write(typeCode) ;
			sendBuffer.write(0x01) ;
			// The length field counts the 8 header bytes plus the payload's UTF-8 byte length; a
			// 20-byte payload gives 28.
			sendBuffer.write(AppUtils.getInstance().intToBytes(payload.getBytes("UTF-8").length + 8)) ;
			sendBuffer.write(payload.getBytes("UTF-8")) ;
			//写入数据
			outputStream.write(sendBuffer.toByteArray()) ;
			AppUtils.getInstance().logDebug(tag, "send data " + payload) ;
			outputStream.flush() ;	
			//读取回应包头
			readPoint = 0 ;
			// read may return fewer bytes than asked, so readPoint moves forward until all 8
			// header bytes are in, or until -1 at end of stream.
			while(readPoint < 8){
				readCount = inputStream.read(headerBuffer , readPoint ,  8 - readPoint) ;
				AppUtils.getInstance().logDebug(tag, "Read:" + readCount) ;
				if(readCount == -1) 
					break ;
				readPoint += readCount ;
			}
			if(readCount == -1){
				//读取失败
				closeConnection() ;
				//发送失败消息
				sendStatus(0x03) ;
				sendStatus(0x04) ;
				return ;
			}
			//获取消息体长度
			headerBuffer[0] = headerBuffer[4] ;
			// Moving bytes 4 to 7 into positions 0 to 3 puts the length field where bytesToInt
			// reads it. The declared total minus 8 gives the body length.
			headerBuffer[1] = headerBuffer[5] ;
			headerBuffer[2] = headerBuffer[6] ;
			headerBuffer[3] = headerBuffer[7] ;
			//获取回应数据句长度
			int responseLen = AppUtils.getInstance().bytesToInt(headerBuffer) - 8 ;
			AppUtils.getInstance().logDebug(tag, "Data Len : " + responseLen) ;
			// A body length outside 0 to 2048 would not fit bodyBuffer, so the exchange ends here
			// with 0x03 then 0x04.
			if(responseLen < 0 || responseLen > bodyBuffer.length){
				closeConnection() ;
				//发送失败消息
				sendStatus(0x03) ;
				sendStatus(0x04) ;
				return ;
			}
			//读取回应数据
			readPoint = 0 ;
			// The loop collects exactly responseLen body bytes. A zero length skips it and is
			// rejected by the check for fewer than 3 bytes.
			while(readPoint < responseLen ){
				readCount = inputStream.read(bodyBuffer , readPoint , responseLen - readPoint) ;		
				AppUtils.getInstance().logDebug(tag, "Read : " + readCount) ;
				if(readCount == -1)
					break ;
				readPoint += readCount ;
			}
			
			if(readCount == -1){
				closeConnection() ;
				//发送失败消息
				sendStatus(0x03) ;
				sendStatus(0x04) ;
				return ;
			}
			
			response = new String(bodyBuffer , 0 , responseLen ,"UTF-8") ;
			AppUtils.getInstance().logDebug(tag, " Read : Data is " + response) ;
			
			// A body shorter than 3 bytes cannot hold a tag like "[9]" and is reported as a
			// failure.
			if(responseLen < 3){
				sendStatus(0x03) ;
				closeConnection() ;
				sendStatus(0x04) ;
				return ;
			}
			try{
				// The tag runs through the first ']', so "[9]ok" gives "[9]". A body with no ']'
				// gives "", because substring(0, 0) is empty.
				int endIndex = response.indexOf("]") ;
				msgType = response.substring(0 , endIndex + 1) ;
			}
			catch(NullPointerException e){
				
			}catch(IndexOutOfBoundsException e){

			}
			
			AppUtils.getInstance().logDebug(tag, "m_strType:" + msgType) ;
			
			// Any tag other than "[9]" ends the exchange here. "[1]", "[2]" and "[4]" first send
			// 11, 12 and 14, and every other tag sends only 0x04.
			if(!msgType.equals("[9]")){
				if(msgType.equals("[1]")){
					sendStatus(11) ;
				}
				if(msgType.equals("[2]")){
					sendStatus(12) ;
				}
				if(msgType.equals("[4]")){
					sendStatus(14) ;
				}
				
				closeConnection() ;
				
				//通知结束
				sendStatus(0x04) ;
				return ;
			}
			
			// The connection is closed before the body is forwarded, so the handler never holds a
			// thread with an open socket.
			closeConnection() ;
			//回传应答数据
			if(handler != null){
				Message message = new Message() ;
				// arg2 10 marks a message that carries the reply text in obj.
				message.arg1 = 0x65 ;
				message.arg2 = 10 ;
				message.obj = response ;
				handler.sendMessage(message) ;
			}
		} catch (IOException e) {
			closeConnection() ;
			sendStatus(0x03) ;
			sendStatus(0x04) ;
			e.printStackTrace();
			AppUtils.getInstance().logDebug(tag, "IO error") ;
			return ;
		}
		// Reached only after a "[9]" reply, so the handler gets status 10 with the body and then
		// 0x04. The second closeConnection finds socket already null and only clears the streams.
		sendStatus(0x04) ;
		AppUtils.getInstance().logDebug(tag, "finish") ;
		closeConnection() ;
	}
}
