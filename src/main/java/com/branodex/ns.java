/*
 * Singleton wrapper over a native library: the constructor loads it once, calls initns with 8000
 * and keeps the returned handle for process.
 */
package com.branodex;

public class ns {
	
	private static final ns INSTANCE = new ns();
	
	public static ns getInstance() {
		return INSTANCE;
	}
	
	private ns(){
		System.loadLibrary("webrtc_ns");
		ns_num = initns(8000);
	}
	private int ns_num;
	public short[] HK_DataProcess(short[] outnsx){
		// Every call reuses the single handle made at construction.
		return process(ns_num, outnsx);
	}
	public native int initns(int sampleRate); 		 
	public native short[] process(int inst, short[] outnsx);
	public native short[] charstoshorts(byte[] data, int size, int outlen);
	public native byte[] shortstochars(short[] data, int size, int outlen);
	public native int free(int inst);
}
