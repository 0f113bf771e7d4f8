/*
 * Stores its arguments and, when run, posts one blank message obtained from its handler back to
 * that handler.
 */
package com.meltatia.bomm.task;

import android.content.Context;
import android.os.Handler;

public class TestTask extends AbstaractTask {

	public TestTask(Context context, Handler uiHandler, String[] taskParam) {
		this.uiHandler = uiHandler;
		this.taskParam = taskParam;
		this.context = context;
	}

	@Override
	public void run() {
		super.sendMessage(uiHandler.obtainMessage());
	}

}
