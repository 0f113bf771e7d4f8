/*
 * Keeps one shared single-thread executor, so each task passed to startup runs off the calling
 * thread, one at a time, in the order submitted.
 */
package com.meltatia.bomm.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskEngine {
	/**
	 * With one worker, a slow task delays every task queued after it.
	 */
	private static final int THREAD_SIZE = 1;

	private static final TaskEngine INSTANCE = new TaskEngine();

	private ExecutorService executor;

	private TaskEngine() {
		executor = Executors.newFixedThreadPool(THREAD_SIZE);
	}

	public static final TaskEngine instance() {
		return INSTANCE;
	}

	public void startup(AbstaractTask task) {
		executor.execute(task);
	}

}
