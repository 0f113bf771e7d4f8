/*
 * Demo screen that, once created, builds a TestTask with two empty parameters and a handler that
 * keeps default handling, then queues it on the shared engine.
 */
package com.meltatia.bomm.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onClickForButton1();
	}

	public void onClickForButton1() {
		// The handler is built in onCreate on the main thread, so messages the task sends arrive
		// there.
		final AbstaractTask regService = new TestTask(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		}, new String[]{"", ""});
		TaskEngine.instance().startup(regService);
	}
}
