package com.pelderio.smartvideophone;

/**
 * 样式属性常量类
 *
 */
public final class StyleAttrs {

	/**
	 * 定义tab样式的属性常量
	 */
	public static final int[] tabStyleAttrs ={
			R.attr.backgroundColor, R.attr.backgroundPic, R.attr.tabItemPadding
	};
	
	/**
	 * 定义默认样式的属性常量
	 */
	public static final int[] defaultStyleAttrs = {
		android.R.attr.galleryItemBackground
	};
	
	/**
	 * 定义次级样式的属性常量
	 */
	public static final int[] secondaryStyleAttrs = {
		android.R.attr.galleryItemBackground
	};
	
}
