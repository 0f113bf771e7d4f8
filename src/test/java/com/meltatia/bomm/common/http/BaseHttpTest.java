/*
 * Exercises BaseHttp's request helpers against the TestSupport server from a plain Robolectric
 * activity. Replies land on a main-looper Handler that copies each message into the reply field,
 * so each test polls that field with idleUntil. The session tests sign in, set a location and drop
 * the server's sessions, then expect the helper to recover and still deliver the reply under the
 * caller's what code, or to open phone login when no saved user is left. The failure test swaps
 * the static BaseHttp.http transport for one that fails at once, and restores it in a finally
 * block because every test shares that field.
 */
package com.meltatia.bomm.common.http;

import static com.meltatia.bomm.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.common.util.MapUtil;
import com.meltatia.bomm.user.ui.activity.PhoneLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** BaseHttp: a lost session is recovered and the call replayed; failures without a reply are told apart. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpTest {

	private Activity activity;
	private Message reply;
	/**
	 * Message.obtain(msg) takes a copy because the looper recycles the message once handleMessage
	 * returns, so keeping msg itself would leave reply with cleared fields.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reply = Message.obtain(msg);
		}
	};

	@Before
	public void setUp() {
		TestSupport.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A location the screen left running belongs to this test's application only. */
	@After
	public void stopLocating() {
		MapUtil.destroy();
	}

	@Test
	public void lostSessionLogsInAgainAndReplaysTheCallToItsHandler() throws Exception {
		TestSupport.loginApp("13900000001");
		TestSupport.locate(31.23, 121.47);
		// Sessions are dropped after sign-in and locating, so the first request that httpGet sends
		// meets a lost session.
		TestSupport.server().dropSessions();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", "0");
		map.put("limit", "10");
		BaseHttp.httpGet(handler, 7, map, HttpURL.USER_INTERSPACE, activity, false);
		idleUntil(() -> reply != null);
		// The what code 7 has to survive the re-login and replay, and the body must be the
		// USER_INTERSPACE reply, which contains spreadRate.
		assertEquals(7, reply.what);
		assertTrue(reply.obj.toString(), reply.obj.toString().contains("spreadRate"));

		// Clearing reply makes the next wait see the second call's message rather than the first
		// one.
		reply = null;
		// Sessions are dropped a second time so recovery is proven for a POST as well; the echoed
		// body shows the slogan parameter was resent with the replay.
		TestSupport.server().dropSessions();
		map.clear();
		map.put("slogan", "again");
		BaseHttp.httpPost(handler, 8, map, "/v1/ecif/user/curr/slogan/update", activity, false);
		idleUntil(() -> reply != null);
		assertEquals("{\"slogan\":\"again\"}", reply.obj.toString());
	}

	@Test
	public void twoCallsThatLostTheSessionTogetherAreBothReplayed() throws Exception {
		TestSupport.loginApp("13900000003");
		TestSupport.locate(31.23, 121.47);
		TestSupport.server().dropSessions();
		final Set<Integer> replied = new HashSet<Integer>();
		Handler both = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replied.add(msg.what);
			}
		};
		// Both calls go out before either reply, so both meet the lost session together; the set
		// only fills to size 2 when what codes 1 and 2 both arrive, in either order.
		BaseHttp.httpGet(both, 1, null, "/v1/user/curr/message/count", activity, false);
		BaseHttp.httpGet(both, 2, null, "/v1/user/curr/message/count", activity, false);
		idleUntil(() -> replied.size() == 2);
	}

	@Test
	public void lostSessionWithNothingSavedOpensPhoneLogin() throws Exception {
		TestSupport.loginApp("13900000002");
		TestSupport.locate(31.23, 121.47);
		// Emptying user_info leaves nothing to sign in again with, so the helper has to open
		// PhoneLoginActivity instead of replaying the call.
		activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
		TestSupport.server().dropSessions();
		BaseHttp.httpGet(handler, 7, null, "/v1/user/curr/message/count", activity, false);
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(PhoneLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failuresWithoutReplyShowTheirCause() throws Exception {
		// The real transport is kept so the finally block can put it back for the other tests,
		// which read the same static field.
		HttpUtils real = BaseHttp.http;
		try {
			assertFailureToast(new UnknownHostException("api.service.example"), R.string.not_network);
			assertFailureToast(new SocketTimeoutException("connect timed out"), R.string.request_time_out);
			assertFailureToast(new IOException("Connection reset"), R.string.request_failure);
		} finally {
			BaseHttp.http = real;
		}
	}

	/** A transport that fails with cause: the toast is message's, and the handler still gets "". */
	private void assertFailureToast(final IOException cause, int message) {
		// send calls onFailure synchronously with no network or thread involved; the HttpException
		// wraps cause so BaseHttp can pick the toast from its type: an unknown host maps to
		// not_network, a socket timeout to request_time_out, and any other IOException to
		// request_failure.
		BaseHttp.http = new HttpUtils() {
			@Override
			public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
				callBack.onFailure(new HttpException(cause), cause.getMessage());
			}
		};
		// Cleared so that a null reply would fail the final assertion with an exception rather
		// than pass on a stale message.
		reply = null;
		BaseHttp.httpPost(handler, 9, null, "/v1/ecif/user/curr/nickname/update", activity, false);
		// One idle runs both the toast and the posted handler message, since the failure arrives
		// synchronously.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		// On failure the handler still receives an empty string, so callers waiting on it are
		// released.
		assertEquals("", reply.obj);
	}
}
