/*
 * Reports a task's outcome: success with a code and result, or plain failure.
 */
package com.meltatia.bomm.user.task;

public interface TaskListener {
	void taskSuccess(int taskcode,Object obj);
	void taskFailure();
}
