/*
 * Holds mutable static fields that any class can read or write, with no locking: a web address, id
 * and port, a video-running flag and a shared item list.
 */
package com.pelderio.smartvideophone.network;

import java.util.ArrayList;
import java.util.List;

/** 一些全局通用变量状态存储 */
public final class GlobalState {
	public static String webIp;
	public static String webId;
	public static boolean webVideoRunning = false;
	public static List<Object> itemList = new ArrayList<Object>();
	public static int webPort;
}
