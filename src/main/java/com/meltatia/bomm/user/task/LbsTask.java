/*
 * Keeps a context and handler only, leaving taskParam null; run has no body and posts no message.
 */
package com.meltatia.bomm.user.task;

import android.content.Context;
import android.os.Handler;

import com.meltatia.bomm.task.AbstaractTask;

public class LbsTask extends AbstaractTask {

	public LbsTask(Context context, Handler handler) {
		this.context = context;
		this.uiHandler = handler;
	}

	@Override
	public void run() {

	}

}
