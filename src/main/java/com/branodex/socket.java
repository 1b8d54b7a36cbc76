/*
 * Wraps a native socket library behind an int handle in socket_num, where -1 means none. init must
 * load the library before any native method runs. HK_connect creates and connects the handle, send
 * and receive pass it through, and HK_Socket_close releases it and resets it to -1.
 */
package com.branodex;

import com.pelderio.smartvideophone.AppUtils;

public class socket {
	private int socket_num = -1;
	
	public static void init(){
		System.loadLibrary("hdtk_socket");
	}

	public int HK_SocketSend(byte[] data, int size){
		return send(socket_num, data, size);
	}
	public int HK_Socket_Recv(byte[] data, int size){
		return recv(socket_num, data, size);
	}
	public void HK_Socket_close(){
		if (-1 != socket_num) {
			AppUtils.getInstance();
			AppUtils.logDebug("HK_Socket_close", "socket num:" + socket_num);
			close(socket_num);
			socket_num = -1;
		}
		
	}
	public int HK_connect(String ip, int port, int second) {
		int re = -1;
		socket_num = Create();
		AppUtils.getInstance();
		AppUtils.logDebug("HK_connect", "Socket num:"+ socket_num + "--"+ip);
		if(socket_num != -1){
			int ret = connect(socket_num, ip, port, second);
			AppUtils.getInstance();
			AppUtils.logDebug("HK_connect", "ret:" + ret);
			// Any negative connect result becomes -1 and anything else 0, but socket_num keeps the
			// created handle either way.
			if(ret<0)
			{  
				re = -1;
			} else {
				re = 0;
			}
		}
		return re;
	}
	public native int Create();
	public native int connect(int sn,String asddr,int port,int st);  
	public native int recv(int socketid,byte[] data,int size);
	public native int send(int socketid,byte[] data,int size);
	public native void close(int socketid);
}
