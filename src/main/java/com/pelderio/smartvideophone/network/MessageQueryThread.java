/*
 * Sends one query message to a server, reads a single framed reply and reports the outcome to a
 * Handler, with arg1 fixed at 0x66. run tries the primary host and, if that fails, the backup
 * host. It writes an 8-byte header (0x01, 0x01, typeCode 0x01, 0x01, then a 4-byte total length)
 * followed by the UTF-8 payload. It reads an 8-byte reply header and a body of at most 2048 bytes,
 * then turns the bracketed prefix of the body into a status code. sendStatus carries progress in
 * arg2: 0x01 at start, 0x02 or 0x03 on failure and 0x04 at the end, except for a "[0]" reply,
 * which instead posts the body text with arg2 10.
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
 * ClassName : MessageQueryThread
 * Function : 消息查询
 */
public final class MessageQueryThread extends Thread{
	private Handler handler = null ;

	private Socket socket = null ;
	private DataInputStream inputStream = null ;
	private DataOutputStream outputStream = null ;

	/**
	 * Holds the reply header; the length field sits in bytes 4 to 7.
	 */
	private byte[] headerBuffer = new byte[8] ;
	private byte[] bodyBuffer   = new byte[2048] ;
	private String response ;
	private int readCount = -1 ;

	/**
	 * Assembles the outgoing frame. It is never reset, so it is built once per thread, and each
	 * thread object serves one run.
	 */
	private ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream() ;
	private String tag ;

	private byte typeCode ;

	private String msgType ;



	/**
	 * 
	 * @param handler 回复回调句柄
	 * @param primaryHost 主服务器ip 
	 * @param primaryPort 主服务器port
	 * @param backupHost 备用服务器ip
	 * @param backupPort 备用服务器port
	 * @param payload 消息报文体
	 */
	public MessageQueryThread(Handler handler , String primaryHost , int primaryPort , String backupHost , int backupPort , String payload ) {
		tag = getClass().getSimpleName() ;
		this.handler = handler ;
		this.primaryHost = primaryHost ;
		this.primaryPort = primaryPort ;
		this.backupHost  = backupHost ;
		this.backupPort  = backupPort ;
		this.payload     = payload ;
		// The 0x01 type byte is the third byte of every frame this class sends, and it marks the
		// message as a query.
		this.typeCode    = 0x01 ;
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
		// Connects with an 8-second connect timeout and a 15-second read timeout. It returns null
		// on any failure, so the caller can fall back to the other host.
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
			// arg1 0x66 tells the handler this message comes from the query thread; arg2 carries
			// the status code.
			message.arg1 = 0x66 ;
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
		socket = connectSocket(primaryHost , primaryPort) ;
		boolean connConfirm = false ;
		if(socket == null) {
			connConfirm = false ;
			AppUtils.getInstance().logDebug(tag, "Connect " + primaryHost + "  Failed") ;
		}
		else {
			connConfirm = true  ;
		}
		// The backup host is tried only when the primary returned null, so at most two connection
		// attempts are made.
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
		// Both hosts failed: the handler gets 0x02 then 0x04, and no socket is left open.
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
			return ;
		}
		//发送数据
		try { 
			sendBuffer.write(0x01) ;
			sendBuffer.write(0x01) ;
			sendBuffer.write(typeCode) ;
			sendBuffer.write(0x01) ;
			// The length counts the 8 header bytes as well as the UTF-8 bytes, so the payload
			// "abc" gives 11 and a multi-byte character adds more than 1.
			sendBuffer.write(AppUtils.getInstance().intToBytes(payload.getBytes("UTF-8").length + 8)) ;
			sendBuffer.write(payload.getBytes("UTF-8")) ;

			//写入数据
			outputStream.write(sendBuffer.toByteArray()) ;
			AppUtils.getInstance().logDebug(tag, "send data " + payload) ;
			outputStream.flush() ;	
			//读取回应包头
			readPoint = 0 ;
			// The loop gathers the header across partial reads until all 8 bytes arrive, and stops
			// early only when the stream ends (-1).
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
			// Bytes 4 to 7 are copied over bytes 0 to 3, so the length field lands in the first
			// four positions of the buffer handed to bytesToInt.
			headerBuffer[1] = headerBuffer[5] ;
			headerBuffer[2] = headerBuffer[6] ;
			headerBuffer[3] = headerBuffer[7] ;
			//获取回应数据句长度
			int responseLen = AppUtils.getInstance().bytesToInt(headerBuffer) - 8 ;
			// responseLen is the declared total minus the 8 header bytes; a declared 58 means 50
			// body bytes.
			AppUtils.getInstance().logDebug(tag, "Data Len : " + responseLen) ;
			// A negative length, or a body larger than the 2048-byte bodyBuffer, ends the exchange
			// with 0x03 then 0x04 before any body read.
			if(responseLen < 0 || responseLen > bodyBuffer.length){
				closeConnection() ;
				//发送失败消息
				sendStatus(0x03) ;
				sendStatus(0x04) ;
				return ;
			}
			//读取回应数据
			readPoint = 0 ;
			// The body is read to exactly responseLen bytes. When responseLen is 0 the loop is
			// skipped, readCount keeps its last header value, and the length check below rejects
			// the empty body.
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
			
			// Only the first responseLen bytes are decoded, so bytes left in bodyBuffer from
			// earlier reads never appear in the text.
			response = new String(bodyBuffer , 0 , responseLen ,"UTF-8") ;
			AppUtils.getInstance().logDebug(tag, " Read : Data is " + response) ;
			
			// At least 3 bytes are needed to hold a type tag such as "[0]".
			if(responseLen < 3){
				sendStatus(0x03) ;
				closeConnection() ;
				sendStatus(0x04) ;
				return ;
			}
			try{
				// The type is everything up to and including the first ']', so "[0]hello" gives
				// "[0]". With no ']' indexOf returns -1 and substring(0, 0) gives "".
				int endIndex = response.indexOf("]") ;
				msgType = response.substring(0 , endIndex + 1) ;
			}
			catch(NullPointerException e){
				
			}catch(IndexOutOfBoundsException e){

			}
			
			AppUtils.getInstance().logDebug(tag, "m_strType:" + msgType) ;
			
			// A "[0]" reply is the only case that forwards the body text. It returns without
			// sending 0x04, so the handler sees status 10 as the end of this exchange.
			if(msgType.equals("[0]")){
				closeConnection() ;
				//回传应答数据
				if(handler != null){
					Message message = new Message() ;
					message.arg1 = 0x66 ;
					message.arg2 = 10 ;
					message.obj = response ;
					handler.sendMessage(message) ;
				}
				return ;
			}
			
			// The other known tags map to 10 plus the tag digit: "[1]" gives 11, and "[3]" to
			// "[8]" give 13 to 18. An unknown tag sends no extra status and just falls through to
			// 0x04.
			if(msgType.equals("[1]")){
				sendStatus(11) ;
			}
			if(msgType.equals("[3]")){
				sendStatus(13) ;
			}
			if(msgType.equals("[4]")){
				sendStatus(14) ;
			}
			if(msgType.equals("[5]")){
				sendStatus(15) ;
			}
			if(msgType.equals("[6]")){
				sendStatus(16) ;
			}
			if(msgType.equals("[7]")){
				sendStatus(17) ;
			}
			if(msgType.equals("[8]")){
				sendStatus(18) ;
			}
		} catch (IOException e) {
			closeConnection() ;
			sendStatus(0x03) ;
			sendStatus(0x04) ;
			e.printStackTrace();
			AppUtils.getInstance().logDebug(tag, "IO error") ;
			return ;
		}
		// Reached after any non-"[0]" reply, whether its tag matched or not, so 0x04 marks the end
		// of every such exchange.
		sendStatus(0x04) ;
		AppUtils.getInstance().logDebug(tag, "finish") ;
		closeConnection() ;
	}
}
