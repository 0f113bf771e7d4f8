/*
 * Task taking any number of string parameters as an array, where none gives an empty array; run
 * has no body, so it sends no message.
 */
package com.meltatia.bomm.user.core;

import android.content.Context;
import android.os.Handler;

import com.meltatia.bomm.task.AbstaractTask;

public class PhoneLoginService extends AbstaractTask {

	public PhoneLoginService(Context context, Handler uiHandler,
			String... taskParam) {
		this.uiHandler = uiHandler;
		this.taskParam = taskParam;
		this.context = context;
	}

	@Override
	public void run() {

	}

}
