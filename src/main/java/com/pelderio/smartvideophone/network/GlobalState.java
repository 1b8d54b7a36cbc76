package com.pelderio.smartvideophone.network;

import java.util.ArrayList;
import java.util.List;

/** 一些全局通用变量状态存储 */
public final class GlobalState {
	public static String secondString;
	public static String firstString;
	public static boolean flag = false;
	public static List<Object> itemList = new ArrayList<Object>();
	public static int intValue;
}
