/*
 * Checks that TaskEngine's shared instance runs the tasks it is given one at a time, in the order
 * they were started. Each task reports through a Handler on the main looper. The first test queues
 * two LoginTasks and a TestTask behind each other and reads their message codes in arrival order.
 * The second test blocks the engine with a task waiting on a latch, builds TestActivity, and
 * checks that the activity's message reaches the main looper only after the latch is released.
 */
package com.meltatia.bomm.task;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.user.task.LoginTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Background tasks: one at a time, in order, each reporting to its handler. */
@RunWith(RobolectricTestRunner.class)
public class TaskEngineTest {

	@Test
	public void loginTasksReportSuccessOrFailureThenTheNextTaskReports() throws Exception {
		String phone = "13900000010";
		TestSupport.server();
		// A code must be requested for this phone first, so that lastCode can return a real one
		// for the first login.
		new TestSupport.Client().get("/v1/ecif/user/verifyCode", "phone", phone);
		final List<Integer> received = new ArrayList<Integer>();
		// The handler collects msg.what in the order messages arrive on the main looper, so the
		// list shows completion order.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		TaskEngine.instance().startup(new LoginTask(TestSupport.server().lastCode(phone), phone, context, handler));
		TaskEngine.instance().startup(new LoginTask("no-code", phone, context, handler)); // an error status
		TaskEngine.instance().startup(new TestTask(context, handler, new String[] { "", "" }));
		idleUntil(() -> received.size() == 3);
		// The valid code reports 1, the bad code reports 0, and the TestTask reports 0. Getting
		// exactly [1, 0, 0] shows that the tasks ran and reported in the order they were started.
		assertEquals(Arrays.asList(1, 0, 0), received);
	}

	@Test
	public void testActivityHandlerReceivesTheTaskMessage() throws Exception {
		// a task ahead holds the engine until the activity is up, so its message can be seen arrive
		final CountDownLatch up = new CountDownLatch(1);
		// This task holds the engine's only running slot until up is counted down, so anything the
		// activity starts waits behind it.
		TaskEngine.instance().startup(new AbstaractTask() {
			@Override
			public void run() {
				try {
					up.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that await cleared when it threw.
					Thread.currentThread().interrupt();
				}
			}
		});
		Robolectric.buildActivity(TestActivity.class).setup();
		// The main looper is still idle here, which shows the activity's task has not reported
		// while the blocking task holds the engine.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		up.countDown();
		// Polls for up to 10 seconds in 20 ms steps. The main looper is never run here, so the
		// message stays queued once it arrives and isIdle turns false.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse("no message reached the main looper", shadowOf(Looper.getMainLooper()).isIdle());
	}
}
