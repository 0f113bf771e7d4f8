/*
 * Builds image-processing query suffixes for image URLs by filling a width and a height in pixels
 * into tailor_standard. Each method takes its sizes either from a dp value converted by
 * OtherUtils.dip2px or from the screen width in pixels given by OtherUtils.getWidthInPx.
 */
package com.meltatia.bomm.common.util;

import android.content.Context;

/**
 * 返回图片的大小
 */
public class ImageSize {
	/**
	 * Takes two integers, width first and height second.
	 */
	private static String tailor_standard = "?imageView2/1/w/%d/h/%d";
	
	/**
	 * 头像的切片
	 */
	public static String getHeadPortraitSize(Context context) {
		// If dip2px scales by 2, the 65 dp square becomes 130, which gives
		// ?imageView2/1/w/130/h/130.
		int size = OtherUtils.dip2px(context, 65);
		return String.format(tailor_standard, size, size);
	}
	
	/**
	 * 设置背景图的大小，以容纳为准
	 */
	public static String getBackground(Context context) {
		int width = OtherUtils.getWidthInPx(context);
		// The height adds three dp heights, 33 + 167 + 35 = 235 dp, before converting them once,
		// and uses the full screen width.
		int height = OtherUtils.dip2px(context, 33 + 167 + 35);
		return String.format(tailor_standard, width, height);
	}
	
	/**
	 * 获取关注or粉丝的背景图
	 * @param context
	 * @return
	 */
	public static String getMinBackground(Context context) {
		int width = OtherUtils.dip2px(context, 32);
		return String.format(tailor_standard, width, width);
	}
	
	/**
	 * 发布图1切片
	 */
	public static String getReleaseOne(Context context) {
		// The single release image is a 134 dp square.
		int width = OtherUtils.dip2px(context, 134);
		return String.format(tailor_standard, width, width);
	}
	
	/**
	 * 发布图第一行切片
	 * @param context
	 * @return
	 */
	public static String getReleaseTwo(Context context) {
		int width = OtherUtils.dip2px(context, 134);
		// The first-row image is 134 by 67 dp, twice as wide as it is tall.
		int height = OtherUtils.dip2px(context, 67);
		return String.format(tailor_standard, width, height);
	}
	
	/**
	 * 发布图其他切片
	 * @param context
	 * @return
	 */
	public static String getReleaseThree(Context context) {
		// Other release images are 67 dp squares, half of 134.
		int width = OtherUtils.dip2px(context, 67);
		return String.format(tailor_standard, width, width);
	}
	
	/**
	 * 评论处背景图的切片
	 * @param context
	 * @return
	 */
	public static String getComment(Context context) {
		int width = OtherUtils.getWidthInPx(context);
		
		// Half the screen width on both sides. Integer division drops the odd pixel, so 1081 px
		// gives 540.
		return String.format(tailor_standard, width / 2, width / 2);
	}
	
	/**
	 * 获取他人个人空间的切片
	 * @param context
	 * @return
	 */
	public static String getOtherInterspaceOne(Context context) {
		int width = OtherUtils.getWidthInPx(context);
		return String.format(tailor_standard, width, width);
	}
	
	/**
	 * 获取他人个人空间的切片
	 * @param context
	 * @return
	 */
	public static String getOtherInterspaceTwo(Context context) {
		int width = OtherUtils.getWidthInPx(context);
		return String.format(tailor_standard, width / 2, width / 2);
	}
	
	/**
	 * 获取他人个人空间的切片
	 * @param context
	 * @return
	 */
	public static String getOtherInterspaceThree(Context context) {
		int width = OtherUtils.getWidthInPx(context);
		// A third of the width on each side. For example, 1080 px gives 360.
		return String.format(tailor_standard, width / 3, width / 3);
	}
}
