/*
 * Static helpers for density conversion, screen and status bar sizes, and a new timestamped image
 * file for camera or crop output.
 */
package com.meltatia.bomm.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 尺寸换算、屏幕信息与存储
 */
public class OtherUtils {
	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values: 10 dp at density 2.75 is 27.5 + 0.5,
		// so 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp（四舍五入）
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 28 px at density 2.75 is 10.18 + 0.5, so 10 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度（px），系统没有该尺寸时为0
	 */
	public static int getStatusBarHeight(Context context) {
		// The dimension is looked up by name among the platform's own resources; getIdentifier
		// gives 0 when there is none.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 新建一个图片文件（文件本身不创建），给拍照和裁剪输出用。有SD卡时放在Pictures目录，否则放在应用的缓存目录。
	 */
	public static File createFile(Context context) {
		File dir;
		if (isExternalStorageAvailable()) {
			dir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
		} else {
			dir = context.getCacheDir();
		}
		// Milliseconds in the name keep files made within the same second apart, and Locale.US
		// keeps the digits ASCII whatever the device language.
		String name = "IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
						.format(new Date()) + ".jpg";
		return new File(dir, name);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isExternalStorageAvailable() {
		// Only the mounted, writable state counts; media mounted read-only does not.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
