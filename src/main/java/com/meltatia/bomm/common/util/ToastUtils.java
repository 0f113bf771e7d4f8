package com.meltatia.bomm.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Both overloads pass 1000 as the duration argument.
	 */
	public static void show(Context context, String info) {
		Toast.makeText(context, info, 1000).show();
	}
	
	/**
	 * Here info is a string resource id, not text.
	 */
	public static void show(Context context, int info) {
		Toast.makeText(context, info, 1000).show();
	}
}
