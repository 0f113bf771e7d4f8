/*
 * Static flags, false at start, that mark a finished report, delete or publish so the UI
 * refreshes.
 */
package com.meltatia.bomm.common.http;

public class IsHint {

	/** 举报事件，刷新UI */
	public static boolean reportEvent = false;

	/** 删除事件，刷新UI */
	public static boolean deleteEvent = false;

	/** 举报用户，刷新ui */
	public static boolean reportUser = false;

	/**发布事件成功*/
	public static boolean release  = false;
}
