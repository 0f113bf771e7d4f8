package com.meltatia.bomm.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Both overloads show the toast for the short duration.
	 */
	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Here info is a string resource id, not text.
	 */
	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
}
