/*
 * Shared helpers for the Robolectric tests. server() starts the test server once per JVM and
 * points the app's URL properties at it. locate stores a GPS location that idleUntil keeps
 * delivering while it waits, and loginApp signs the app in through its own request code. Client is
 * a separate cookie session over plain HttpURLConnection, used to act as other users, including
 * releasing events through the upload URL.
 */
package com.meltatia.bomm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.meltatia.bomm.common.http.BaseHttp;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.server.BommServer;
import com.meltatia.bomm.user.model.User;
import com.meltatia.bomm.user.util.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests share: the server stand-in (one a JVM, on a free port, with the app pointed at
 * it), idling the main looper until a state shows, signing the app in, and other users' clients.
 */
public final class TestSupport {

	/**
	 * Static, so one server serves every test in the JVM; it is guarded by server()'s lock.
	 */
	private static BommServer server;
	private static Location fix;
	// the application (so the test) the fix belongs to
	private static Application located;

	private TestSupport() {
	}

	/** The server stand-in; the first call starts it and sets the settings the app reads. */
	public static synchronized BommServer server() {
		// Started only on the first call. Its port() fills both URL properties, which must be set
		// before app code reads them.
		if (server == null) {
			server = BommServer.start(0, "1.0", "F");
			System.setProperty("bomm.base.url", "http://127.0.0.1:" + server.port() + "/app");
			System.setProperty("bomm.upload.url", "http://127.0.0.1:" + server.port() + "/upload");
		}
		// Checked on every call, so a BaseHttp.BaseUrl that differs from the property fails
		// whichever test calls server() next.
		assertEquals("BaseHttp read its URL before the server started", System.getProperty("bomm.base.url"), BaseHttp.BaseUrl);
		return server;
	}

	/**
	 * Gives the device a GPS fix at lat, lon (with location permission): for the rest of the test
	 * idleUntil reports it every half second, as a receiver would, and AMap answers with it.
	 */
	public static void locate(double lat, double lon) {
		// Grants both location permissions and enables GPS first, so later location requests are
		// allowed. The location itself is delivered only later, by idleUntil.
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Tying the location to this application object means a later test, which gets a new
		// application, stops receiving it without any reset.
		located = application;
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// what AMap looks for in a real fix (else it takes it for a mock)
		fix.setAccuracy(5);
		fix.setAltitude(12);
		fix.setSpeed(0.5f);
		Bundle extras = new Bundle();
		extras.putInt("satellites", 8);
		fix.setExtras(extras);
	}

	/** Lets the main looper (and its clock) run in small steps until condition holds; fails after 20 s. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// A wall-clock deadline, independent of the looper's own clock.
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before any idling, so one that is already true returns at once.
		// An exception it throws ends the wait.
		for (int step = 0; !condition.call(); step++) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Runs every 25th step of 20 ms, which is every 500 ms starting at step 0. The time
			// stamps are refreshed each time so the location never looks stale.
			if (located == RuntimeEnvironment.getApplication() && step % 25 == 0) {
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
				shadowOf(manager).simulateLocation(fix);
			}
			// Idling runs main-thread work and moves the looper clock 20 ms. The real sleep gives
			// background threads, such as network calls, time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Signs the app in with phone through its own requests (a verify code, then the phone login),
	 * as the login screen does, and saves the account and password as it does.
	 */
	public static User loginApp(String phone) throws Exception {
		server();
		Context context = RuntimeEnvironment.getApplication();
		// A one-element array gives the handler a slot it can write and the lambdas below can
		// read.
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles msg once handleMessage returns. Any message
				// ends the wait, whatever its what.
				reply[0] = Message.obtain(msg);
			}
		};
		NetworkRequest.getVerificationCode(context, handler, phone);
		idleUntil(() -> reply[0] != null);
		// Cleared so the second wait is not satisfied by the first reply.
		reply[0] = null;
		NetworkRequest.phoneLogin(context, handler, phone, server.lastCode(phone), "#", "#");
		idleUntil(() -> reply[0] != null);
		// obj is read as the login reply's JSON text and becomes the process-wide signed-in user.
		UserInfo.initUser = new Gson().fromJson(reply[0].obj.toString(), User.class);
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("account", UserInfo.initUser.getBommAccount())
				.putString("password", UserInfo.initUser.getPassword()).commit();
		return UserInfo.initUser;
	}

	/** Another user of the server, with a session of its own: plain synchronous HTTP. */
	public static class Client {
		public User user;
		/**
		 * Holds only the name=value part of the latest Set-Cookie. It is sent back on every later
		 * request, so the server sees the calls as one session.
		 */
		private String cookie;

		/** Signs phone in with a fresh verify code. */
		public static Client login(String phone) throws Exception {
			BommServer server = server();
			Client client = new Client();
			client.get("/v1/ecif/user/verifyCode", "phone", phone);
			// The GET above makes the server issue a code, which lastCode returns; the login POST
			// carries any cookie that GET set.
			String body = client.post("/v1/ecif/user/login", "phone", phone, "verifyCode", server.lastCode(phone), "lat", "#", "lon", "#");
			client.user = new Gson().fromJson(body, User.class);
			return client;
		}

		/**
		 * With no params, the path still ends in "?".
		 */
		public String get(String path, String... params) throws Exception {
			return send("GET", path + "?" + form(params), null, null);
		}

		public String post(String path, String... params) throws Exception {
			return send("POST", path, "application/x-www-form-urlencoded", form(params).getBytes("UTF-8"));
		}

		/** Releases an event of one photo per memo, uploaded as the app does; returns its eventId. */
		public String publish(String... memos) throws Exception {
			// Asks for one certificate per memo; each token goes with one upload and is exchanged
			// for the key that the event references.
			JsonArray certificates = new JsonParser().parse(get("/v1/event/token/list", "token_count", String.valueOf(memos.length))).getAsJsonArray();
			StringBuilder keys = new StringBuilder();
			for (int i = 0; i < certificates.size(); i++) {
				String token = certificates.get(i).getAsJsonObject().get("token").getAsString();
				// Each upload gets its own boundary. The body is the token part, then the file
				// part holding PNG, then the closing boundary with its two trailing dashes.
				String boundary = "----bomm" + i;
				String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bytes.write(body.getBytes("UTF-8"));
				bytes.write(PNG);
				bytes.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				String reply = send("UPLOAD", "", "multipart/form-data; boundary=" + boundary, bytes.toByteArray());
				// Keys are joined in upload order with "|", like the memos, so key i pairs with
				// memo i. publish("a", "b") sends two keys such as "k0|k1" and event_memo "a|b".
				keys.append(i == 0 ? "" : "|").append(new JsonParser().parse(reply).getAsJsonObject().get("key").getAsString());
			}
			String reply = post("/v1/event/publish", "event_key", keys.toString(), "event_memo", String.join("|", memos), "event_type", "P",
					"item_count", String.valueOf(memos.length), "lat", "#", "lon", "#");
			return new JsonParser().parse(reply).getAsJsonObject().get("eventId").getAsString();
		}

		/**
		 * Takes alternating names and values; values are URL-encoded as UTF-8 and names are not.
		 * ("a", "x y", "b", "z") gives "a=x+y&b=z".
		 */
		private static String form(String... params) throws Exception {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return form.toString();
		}

		/** Sends a request (UPLOAD: a POST to the upload URL) and returns the body; an error status throws. */
		private String send(String method, String path, String type, byte[] body) throws Exception {
			// UPLOAD ignores path and posts to the upload URL; every method other than GET is sent
			// as POST.
			String url = "UPLOAD".equals(method) ? System.getProperty("bomm.upload.url") : System.getProperty("bomm.base.url") + path;
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setRequestMethod("GET".equals(method) ? "GET" : "POST");
			if (cookie != null) {
				http.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", type);
				OutputStream out = http.getOutputStream();
				out.write(body);
				out.close();
			}
			// Reading a header performs the request, so this is the first point at which a reply
			// exists.
			if (http.getHeaderField("Set-Cookie") != null) {
				cookie = http.getHeaderField("Set-Cookie").split(";")[0];
			}
			// Error responses are read from the error stream so that their body can go into the
			// exception.
			InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			String text = bytes.toString("UTF-8");
			if (http.getResponseCode() >= 400) {
				throw new IllegalStateException(http.getResponseCode() + " " + text);
			}
			return text;
		}
	}

	/** A 1x1 PNG, the photo that other users release. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
}
