/*
 * Tests MainActivity's home feed, which keeps queued events in the static MainActivity.events list
 * and shows the head one as a page that is dragged down to pass it or up to spread it, along with
 * the intro dialog, the version offer and the server checks behind taps. openFeed marks as viewed
 * every event already in the signed-in user's feed, so releases from earlier tests never appear;
 * it then lets another client publish, builds the activity and waits for events to be set. Because
 * events and BaseHttp.http are static, setUp nulls events, tearDown idles half a second so late
 * replies do not land in the next test, and any swapped transport is restored in finally. Some
 * tests send the activity's handler messages with what codes 1041 and 1033 directly.
 */
package com.meltatia.bomm.event.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.bomm.R;
import com.meltatia.bomm.TestSupport;
import com.meltatia.bomm.TestSupport.Client;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.event.pojo.HomeEvent;
import com.meltatia.bomm.user.ui.activity.OthersInterspaceActivity;
import com.meltatia.bomm.user.util.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home feed: one event at a time, dragged away or spread, with the version check and the intro. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
		// Nulled so the wait in openFeed sees this test's first load rather than a list left over
		// from an earlier test.
		MainActivity.events = null;
	}

	/** Lets the replies still under way land in this test, not in the next one. */
	@After
	public void tearDown() throws Exception {
		// Half a second of idling lets pending requests finish while this test's activity still
		// receives them.
		long end = SystemClock.uptimeMillis() + 500;
		TestSupport.idleUntil(() -> SystemClock.uptimeMillis() > end);
	}

	/** Signs the app in as phone with an empty feed (others' events of earlier tests seen), then opens the feed once other has released each memo list. */
	private List<String> openFeed(String phone, Client other, String[]... releases) throws Exception {
		TestSupport.loginApp(phone);
		Client me = Client.login(phone);
		// Pages are fetched and each event is posted as viewed until the feed returns an empty
		// page.
		for (JsonArray page = feed(me); page.size() > 0; page = feed(me)) {
			for (JsonElement e : page) {
				me.post("/v1/event/" + e.getAsJsonObject().get("eventId").getAsString() + "/view");
			}
		}
		List<String> ids = new ArrayList<String>();
		for (String[] memos : releases) {
			ids.add(other.publish(memos));
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// events turns non-null once the first feed page has been handled.
		TestSupport.idleUntil(() -> MainActivity.events != null);
		return ids;
	}

	private static JsonArray feed(Client client) throws Exception {
		// Events are read from the events array of the reply, 50 at a time from offset 0.
		return new JsonParser().parse(client.get("/v1/user/curr/event/list", "offset", "0", "limit", "50")).getAsJsonObject().getAsJsonArray("events");
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Drags the shown event by dy pixels (down when positive) and lets go; returns the strip's label just before letting go. */
	private String drag(float dy) {
		View page = main.findViewById(R.id.sv_main);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300, moves to 300 plus dy, idles a frame, then moves 10 pixels
		// further before the label is read and released; for example drag(400) ends at 710 and
		// drag(80) ends at 390.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the strip takes its new height
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 310 + dy, 0));
		// Dragging down reveals the top strip and dragging up reveals the bottom one, so the label
		// comes from the strip that the direction exposes.
		String label = text(dy > 0 ? R.id.tv_top_ignore : R.id.tv_bottom_like);
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 310 + dy, 0));
		return label;
	}

	/** Waits until the next event's page replaced the one shown. */
	private void awaitNextPage() throws Exception {
		View shown = main.findViewById(R.id.sv_main);
		// Each new event brings a new sv_main view, so the wait compares view identity rather than
		// content.
		TestSupport.idleUntil(() -> main.findViewById(R.id.sv_main) != shown);
	}

	@Test
	public void feedShowsOneEventAtATimeAndDragsOn() throws Exception {
		Client other = Client.login("13900000301");
		openFeed("13800000301", other, new String[] { "早" }, new String[] { "看海", "看山" }, new String[] { "一张" }); // 早 still queued: a drag on the last one only asks for more
		TestSupport.idleUntil(() -> main.findViewById(R.id.tv_fmo_memo) != null);
		// The newest release is shown first, then the next newest; it was just published, so it
		// reads 0 minutes ago with no views.
		assertEquals("一张", text(R.id.tv_fmo_memo));
		assertEquals(other.user.getNickname(), text(R.id.tv_fmo_nickname));
		assertEquals("0分钟前", text(R.id.tv_fmo_time));
		assertEquals("0", text(R.id.tv_fmo_viewcount));
		// A one-photo event shows no dots, while the two-photo event shows two.
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll_fmo_point)).getChildCount());

		// The intro dialog opens on the first visit; tapping its image closes it and stores
		// isFirstIn as false in first_pref.
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());
		intro.findViewById(R.id.iv_id_image).performClick();
		assertFalse(intro.isShowing());
		assertFalse(context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

		// A 400-pixel downward drag passes the threshold: the strip reads forbid_diffuse and the
		// next event replaces the page.
		assertEquals(context.getString(R.string.forbid_diffuse), drag(400));
		awaitNextPage();
		assertEquals("看海", text(R.id.tv_fmo_memo));
		LinearLayout dots = main.findViewById(R.id.ll_fmo_point);
		assertEquals(2, dots.getChildCount());
		((ViewPager) main.findViewById(R.id.vp_fmo_page)).setCurrentItem(1, false); // swiped to the second photo
		assertEquals("看山", text(R.id.tv_fmo_memo));
		// The selected dot follows the pager: page 1 selected, page 0 unselected.
		assertEquals(R.drawable.page_point_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.page_point_unselected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		// Dragging up 400 pixels shows diffuse_friend and spreads the event.
		assertEquals(context.getString(R.string.diffuse_friend), drag(-400));
		awaitNextPage();
		String mine = other.get("/v1/ecif/user/curr/space/event/list", "offset", "0", "limit", "10");
		// The publisher's space shows the downward-dragged event with one view and no spread, and
		// the upward-dragged one with one view and one spread.
		assertTrue(mine, mine.matches(".*\"viewCount\":\"1\",\"spreadCount\":\"0\".*\"viewCount\":\"1\",\"spreadCount\":\"1\".*"));
	}

	@Test
	public void shortDragSnapsBackAndTheQueueIsRefilledBelowFour() throws Exception {
		Client other = Client.login("13900000302");
		openFeed("13800000302", other, new String[] { "1" }, new String[] { "2" }, new String[] { "3" }, new String[] { "4" }, new String[] { "5" });
		TestSupport.idleUntil(() -> main.findViewById(R.id.tv_fmo_memo) != null);
		// Of five releases, one is shown and taken off the queue, and four remain queued.
		assertEquals(4, MainActivity.events.size());
		assertEquals(context.getString(R.string.ignore), drag(80)); // inside the dead zone
		// After the short drag the page snaps back, so the same event is still shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("5", text(R.id.tv_fmo_memo));

		drag(400);
		awaitNextPage();
		assertEquals(3, MainActivity.events.size()); // four were queued: no refill
		// The new release is published before the next drag, so the refill fetched then can bring
		// it.
		other.publish("6");
		drag(400);
		awaitNextPage();
		// three were queued: the page brought only the new release, not the queued ones again
		TestSupport.idleUntil(() -> MainActivity.events.size() == 3);
		// Events come newest first (5, then 4, then 3), and the refill appends the new release at
		// the tail.
		assertEquals("3", text(R.id.tv_fmo_memo));
		assertEquals("6", MainActivity.events.get(2).getMemos().get(0));
	}

	@Test
	public void draggingThroughAFeedLongerThanAPageShowsEachEventOnce() throws Exception {
		// Twelve one-memo releases, which is more than one feed page.
		String[][] releases = new String[12][];
		for (int i = 0; i < releases.length; i++) {
			releases[i] = new String[] { "第" + i };
		}
		openFeed("13800000306", Client.login("13900000306"), releases);
		TestSupport.idleUntil(() -> main.findViewById(R.id.tv_fmo_memo) != null);
		Set<String> shown = new HashSet<String>();
		// Eleven drags walk through all twelve events; each memo is unique, so a set of size 12
		// proves none was shown twice or skipped, and the queue ends empty.
		for (int i = 1; i < releases.length; i++) {
			shown.add(text(R.id.tv_fmo_memo));
			drag(400);
			awaitNextPage();
		}
		shown.add(text(R.id.tv_fmo_memo));
		assertEquals(releases.length, shown.size());
		assertEquals(0, MainActivity.events.size());
	}

	@Test
	public void avatarAndMemoOpenSpaceAndDetailAfterTheServersCheck() throws Exception {
		Client other = Client.login("13900000303");
		List<String> released = openFeed("13800000303", other, new String[] { "详情" });
		TestSupport.idleUntil(() -> main.findViewById(R.id.tv_fmo_memo) != null);
		// Each tap goes through a server check before any start, so every intent is awaited.
		main.findViewById(R.id.civ_fmo_picture).performClick();
		Intent space = awaitStarted();
		assertEquals(OthersInterspaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(other.user.getUid(), space.getStringExtra("uId"));
		main.findViewById(R.id.tv_fmo_memo).performClick();
		Intent detail = awaitStarted();
		assertEquals(EventDetialActivity.class.getName(), detail.getComponent().getClassName());
		String eventId = detail.getStringExtra("eventId");
		assertEquals(released.get(0), eventId);
		main.findViewById(R.id.iv_ip_iamge).performClick();
		assertEquals(eventId, awaitStarted().getStringExtra("eventId"));

		// Once the publisher blacklists the user, the nickname and memo taps give the blacklist
		// toast instead of starting anything; after the event is deleted the memo tap gives
		// event_not_exists.
		other.post("/v1/user/relation/black/" + UserInfo.initUser.getUid() + "/make");
		main.findViewById(R.id.tv_fmo_nickname).performClick();
		awaitToast(R.string.blacklist_not_visit);
		// Reset so the second wait needs a new toast and is not met by the one already shown.
		ShadowToast.reset();
		main.findViewById(R.id.tv_fmo_memo).performClick();
		awaitToast(R.string.blacklist_not_visit);
		other.post("/v1/event/" + eventId + "/delete");
		main.findViewById(R.id.tv_fmo_memo).performClick();
		awaitToast(R.string.event_not_exists);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private Intent awaitStarted() throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the lambda stores it in the
		// array for the caller.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	private void awaitToast(int id) throws Exception {
		TestSupport.idleUntil(() -> context.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOtherVersionIsOfferedAndAForcedOneCannotBeLeft() throws Exception {
		// Version 0.9 is below the 1.0 that the check answers with, so an update is offered.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
		openFeed("13800000304", Client.login("13900000304"));
		TestSupport.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bomm 1.0", shadowOf(offer).getTitle().toString());
		// A non-forced offer keeps its negative button visible.
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The positive button opens a view intent on a download path built from the version id.
		assertTrue(download.getDataString().endsWith("/v1/app/A-1.0/download"));

		// Code 1041 with force "T" gives a forced offer: the negative button is hidden, back is
		// ignored, and the dialog stays open even after the download starts.
		main.handler.sendMessage(main.handler.obtainMessage(1041,
				"{\"id\":\"A-2.0\",\"name\":\"Bomm 2.0\",\"version\":\"2.0\",\"memo\":\"m\",\"force\":\"T\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bomm 2.0", shadowOf(forced).getTitle().toString());
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(forced.isShowing());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(forced.isShowing());
	}

	@Test
	public void aReturnWhileTheFirstPageLoadsLeavesTheFeedToThatPage() throws Exception {
		TestSupport.loginApp("13800000307");
		Client.login("13900000307").publish("慢");
		final HttpUtils real = BaseHttp.http;
		final Runnable[] firstPage = new Runnable[1];
		BaseHttp.http = new HttpUtils() { // a slow first page: held until the test lets it go
			@Override
			public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
				// Only the first feed-list request is held, as a runnable that sends it on later;
				// every other request goes straight to the real transport.
				if (firstPage[0] == null && url.contains("/v1/user/curr/event/list")) {
					firstPage[0] = () -> real.send(method, url, params, callBack);
				} else {
					real.send(method, url, params, callBack);
				}
			}
		};
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			main = controller.get();
			// A full return to the activity happens while the first page is still held.
			controller.pause().stop().restart().start().resume();
			// A one-second idle leaves time for any load started by the return, before the held
			// page is let go.
			long end = SystemClock.uptimeMillis() + 1000;
			TestSupport.idleUntil(() -> SystemClock.uptimeMillis() > end);
			firstPage[0].run();
			TestSupport.idleUntil(() -> main.findViewById(R.id.tv_fmo_memo) != null);
			// The memo shown comes from the held first page.
			assertEquals("慢", text(R.id.tv_fmo_memo));
		} finally {
			BaseHttp.http = real;
		}
	}

	@Test
	public void eventsBeforeTheFirstShowOrderOGoToTheHeadOfTheQueue() throws Exception {
		openFeed("13800000305", Client.login("13900000305"));
		// The queue is seeded with X, which has showOrder O.
		MainActivity.events = new ArrayList<HomeEvent>();
		MainActivity.events.add(event("X", "O"));
		// For code 1033, events before the first showOrder O in a page go to the head in page
		// order, and the rest go to the tail: A and B lead, C and D follow X, and E's page has no
		// O so E goes last, giving ABXCDE.
		main.handler.sendMessage(main.handler.obtainMessage(1033, page("A", "P", "B", "P", "C", "O", "D", "P")));
		main.handler.sendMessage(main.handler.obtainMessage(1033, page("E", "P")));
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder order = new StringBuilder();
		for (HomeEvent e : MainActivity.events) {
			order.append(e.getEventId());
		}
		assertEquals("ABXCDE", order.toString()); // and a page without "O" goes to the tail
	}

	private static HomeEvent event(String id, String showOrder) {
		// Gson fills a HomeEvent from JSON that holds only eventId and showOrder.
		return new Gson().fromJson("{\"eventId\":\"" + id + "\",\"showOrder\":\"" + showOrder + "\"}", HomeEvent.class);
	}

	/** A feed page of (eventId, showOrder) pairs. */
	private static String page(String... idAndOrder) {
		JsonObject page = new JsonObject();
		JsonArray events = new JsonArray();
		// Arguments are read in pairs, so an odd count would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < idAndOrder.length; i += 2) {
			JsonObject e = new JsonObject();
			e.addProperty("eventId", idAndOrder[i]);
			e.addProperty("showOrder", idAndOrder[i + 1]);
			events.add(e);
		}
		page.add("events", events);
		return page.toString();
	}
}
