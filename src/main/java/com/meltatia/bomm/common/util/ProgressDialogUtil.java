package com.meltatia.bomm.common.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.meltatia.bomm.R;

/**
 * Keeps at most one loading dialog through a static reference, with isShow recording whether show
 * or close ran last.
 */
public class ProgressDialogUtil {
	private static ProgressDialog mProgressDialog;
	public static boolean isShow = false;

	public static void show(Context context, boolean isOpen) {
		// A dialog that is still showing is dismissed first, so the new one replaces it and does
		// not stack on it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		isShow = true;
		mProgressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.loading));
	}

	public static void close() {
		// If the dialog is already gone, the reference is kept, but isShow is still cleared.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		isShow = false;
	}

}
