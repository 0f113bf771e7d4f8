/*
 * Screen width and height as static ints, which stay 0 until assigned.
 */
package com.meltatia.bomm.common.util;

/**
 * 有的时候需要频繁的用到，并且不会改变的变量，可以把它作为静态变量（可以很方便的到处调用，很有用）
 * 例如屏幕的高度，宽度
 */
public class InitStatic {
	
	/**
	 * 手机屏幕分辨率
	 */
	public static int phone_width;
	public static int phone_height;
}
