/*
 * Base for background jobs the engine runs; subclasses set these three fields and post results
 * through uiHandler.
 */
package com.meltatia.bomm.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class AbstaractTask implements Runnable {

	protected String[] taskParam;

	protected Handler uiHandler;

	protected Context context;

	public void sendMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

}
