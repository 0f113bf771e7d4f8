/*
 * Looks up this app's version name through PackageManager and falls back to an empty string when
 * the package lookup fails.
 */
package com.meltatia.bomm.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {
	/**
	 * 获取当前版本名，取不到时返回空串
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
