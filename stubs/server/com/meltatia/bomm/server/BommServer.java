// Stand-in for the app's server (/app/v1/...), Qiniu's form uploads and the SMS gateway, which
// can't be had: a small working stand-in written for this app that keeps its state in memory and
// prints each verify code instead of texting it. For tests and local runs; not the real service.
package com.meltatia.bomm.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The server stand-in. Start it with {@link #start}; the app reaches it through the system
 * properties bomm.base.url (http://127.0.0.1:PORT/app) and bomm.upload.url
 * (http://127.0.0.1:PORT/upload). Every call works on the state under the server's lock.
 */
public final class BommServer {

	/** paths with an id in them: base, id, action */
	private static final Pattern ID_PATH = Pattern.compile("^(/v1/(?:event|review|ecif/user|user/relation/friend|user/relation/black))/([^/]+)"
			+ "(/(?:view|spread|detail|delete|report|make|space/detail|space/event/list))$");
	private static final String COOKIE = "BOMMSESSION";
	private static final String HEX = "0123456789abcdef";
	private static final String LETTERS = "0123456789abcdefghijklmnopqrstuvwxyz";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String latestVersion, force;
	private final SecureRandom random = new SecureRandom();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	// the state
	private long lastId = 10000;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>(), lastCodes = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	// the events the feed has handed to each session
	private final Map<String, Set<String>> handed = new HashMap<String, Set<String>>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Event> events = new LinkedHashMap<String, Event>();
	private final List<Review> reviews = new ArrayList<Review>();
	private final List<Note> notes = new ArrayList<Note>();
	private final List<Apply> applies = new ArrayList<Apply>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>(), blacks = new HashMap<String, Set<String>>();
	private final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

	static final class User {
		String uid, phone, nickname, bommAccount, password, avatar = "", background = "", gender = "", birthday, slogan = "", city = "";
		String lat = "#", lon = "#";
		boolean bommChanged;
		int spaceViews;
	}

	static final class Event {
		String id, uid, type, city;
		List<String> keys, memos;
		long time;
		int views, spreads;
		final Set<String> seenBy = new HashSet<String>();
	}

	static final class Review {
		String id, eventId, uid, toUid, type, content;
		long time;
	}

	/** a message: someone's comment on the user's event, or a reply to the user */
	static final class Note {
		String toUid, fromUid, reviewId, eventId, content;
		long time;
		boolean unread = true;
	}

	static final class Apply {
		String id, from, to, word, state = "N";
		long time;
	}

	/** an upload token: kind E for an event's key, A for an avatar, B for a background */
	static final class Token {
		String kind, key, uid;
	}

	/** an error reply {"code":CODE} */
	static final class Fail extends RuntimeException {
		final int status;
		final String code;

		Fail(int status, String code) {
			super(code, null, false, false);
			this.status = status;
			this.code = code;
		}
	}

	static final class Req {
		String method, path, host, contentType;
		byte[] body;
		final Map<String, String> params = new HashMap<String, String>();
		final List<String> cookies = new ArrayList<String>();

		String p(String name) {
			return params.get(name);
		}
	}

	static final class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
	}

	private BommServer(int port, String latestVersion, String force) throws IOException {
		this.latestVersion = latestVersion;
		this.force = force;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Listens on 127.0.0.1:port (0 = a free port); version and force ("T"/"F") are what /v1/app/version answers. */
	public static BommServer start(int port, String latestVersion, String force) {
		try {
			return new BommServer(port, latestVersion, force);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Forgets all sessions, as a restart would. */
	public synchronized void dropSessions() {
		sessions.clear();
		handed.clear();
	}

	/** The last verify code made for that phone, null if none. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public static void main(String[] args) {
		BommServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "1.0", args.length > 2 ? args[2] : "F");
		String base = "http://127.0.0.1:" + server.port();
		System.out.println("Bomm server stand-in listening on " + base);
		System.out.println("Point the app at it with -Dbomm.base.url=" + base + "/app -Dbomm.upload.url=" + base + "/upload");
	}

	// ---- HTTP

	private void handle(HttpExchange ex) {
		Reply r;
		try {
			r = route(read(ex));
		} catch (Fail f) {
			r = json(obj("code", f.code));
			r.status = f.status;
		} catch (Exception e) {
			e.printStackTrace();
			r = json(obj("code", "SERVER_NOT_WORK"));
			r.status = 500;
		}
		try {
			ex.getResponseHeaders().set("response-date", String.valueOf(System.currentTimeMillis()));
			ex.getResponseHeaders().set("Content-Type", r.type);
			for (Map.Entry<String, String> h : r.headers.entrySet()) {
				ex.getResponseHeaders().add(h.getKey(), h.getValue());
			}
			ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(r.body);
			out.close();
		} catch (IOException e) {
			System.err.println("reply failed: " + e);
		} finally {
			ex.close();
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.method = ex.getRequestMethod();
		q.path = ex.getRequestURI().getPath();
		q.host = ex.getRequestHeaders().getFirst("Host");
		q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		q.body = buf.toByteArray();
		form(ex.getRequestURI().getRawQuery(), q.params);
		if (q.contentType != null && q.contentType.startsWith("application/x-www-form-urlencoded")) {
			form(new String(q.body, StandardCharsets.UTF_8), q.params);
		}
		for (String line : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String> emptyList())) {
			for (String c : line.split(";")) {
				q.cookies.add(c.trim());
			}
		}
		return q;
	}

	/** name=value&...; a name without '=' gets "" */
	private static void form(String text, Map<String, String> into) {
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** lenient: the app's GET does not encode its values, so a stray '%' stays as it is */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	private Reply route(Req q) {
		if (q.path.startsWith("/img/")) {
			return image(q.path.substring(5));
		}
		if (q.path.equals("/upload") || q.path.equals("/upload/")) {
			return upload(q);
		}
		if (q.path.startsWith("/app/")) {
			synchronized (this) {
				return api(q, q.path.substring(4));
			}
		}
		throw new Fail(404, "NOT_FOUND");
	}

	private Reply json(Object o) {
		Reply r = new Reply();
		r.body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private Reply ok() {
		return json(obj("result", "OK"));
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] instanceof Number ? String.valueOf(kv[i + 1]) : kv[i + 1]);
		}
		return m;
	}

	private static void fail(boolean when, int status, String code) {
		if (when) {
			throw new Fail(status, code);
		}
	}

	// ---- the calls

	private Reply api(Req q, String p) {
		String route = q.method + " " + p, id = null;
		Matcher m = ID_PATH.matcher(p);
		if (m.matches() && !"curr".equals(m.group(2))) {
			id = m.group(2);
			route = q.method + " " + m.group(1) + "/{}" + m.group(3);
		}
		switch (route) {
		case "GET /v1/ecif/user/verifyCode": return verifyCode(q);
		case "POST /v1/ecif/user/login": return phoneLogin(q);
		case "POST /v1/ecif/user/account/login": return accountLogin(q);
		case "GET /v1/app/version": return version(q);
		case "GET /v1/ecif/user/{}/detail": return userDetail(q, id);
		case "POST /v1/ecif/user/curr/nickname/update": me(q).nickname = str(q.p("nickName")); return json(obj("nickName", me(q).nickname));
		case "POST /v1/ecif/user/curr/bomm/update": return updateBomm(q);
		case "POST /v1/ecif/user/curr/gender/update": me(q).gender = str(q.p("gender")); return json(obj("gender", me(q).gender));
		case "POST /v1/ecif/user/curr/birthday/update": me(q).birthday = q.p("birthday"); return json(obj("birthday", me(q).birthday));
		case "POST /v1/ecif/user/curr/slogan/update": me(q).slogan = str(q.p("slogan")); return json(obj("slogan", me(q).slogan));
		case "GET /v1/ecif/user/avata/token": return json(obj("token", token("A", null, me(q).uid)));
		case "GET /v1/ecif/user/background/token": return json(obj("token", token("B", null, me(q).uid)));
		case "GET /v1/event/token/list": return eventTokens(q);
		case "POST /v1/event/publish": return publish(q);
		case "GET /v1/user/curr/event/list": return feed(q);
		case "POST /v1/event/{}/view": return see(q, id, false);
		case "POST /v1/event/{}/spread": return see(q, id, true);
		case "GET /v1/event/{}/detail": return detail(q, id);
		case "POST /v1/review/comment": return comment(q);
		case "POST /v1/review/{}/delete": return deleteReview(q, id);
		case "POST /v1/event/{}/delete": return deleteEvent(q, id);
		case "GET /v1/event/{}/report": return report(q, "event", id);
		case "GET /v1/ecif/user/{}/report": return report(q, "user", id);
		case "GET /v1/ecif/user/curr/space/detail": return mySpace(q, true);
		case "GET /v1/ecif/user/curr/space/event/list": return mySpace(q, false);
		case "GET /v1/ecif/user/curr/space/review/event/list": return participation(q);
		case "GET /v1/ecif/user/{}/space/detail": return othersSpace(q, id, true);
		case "GET /v1/ecif/user/{}/space/event/list": return othersSpace(q, id, false);
		case "GET /v1/user/curr/message/review/list": return messages(q);
		case "GET /v1/user/curr/message/count": return json(obj("friendApplyCount", pendingApplies(me(q)), "reviewMsgCount", unread(me(q))));
		case "GET /v1/user/relation/friend/list": return json(obj("friendList", map(page(new ArrayList<String>(set(friends, me(q).uid)), q),
				friendId -> obj("friendId", friendId, "friendName", users.get(friendId).nickname, "friendAvatar", url(q, users.get(friendId).avatar)))));
		case "GET /v1/user/relation/friend/apply/list": return applyList(q);
		case "POST /v1/user/relation/friend/apply": return apply(q);
		case "POST /v1/user/relation/friend/make": return makeFriend(q);
		case "POST /v1/user/relation/friend/{}/delete": set(friends, me(q).uid).remove(id); set(friends, id).remove(me(q).uid); return ok();
		case "POST /v1/user/relation/black/{}/make": fail(!set(blacks, me(q).uid).add(user(id).uid), 409, "BLACK_ALREADY_EXIST"); return ok();
		case "POST /v1/user/relation/black/{}/delete": set(blacks, me(q).uid).remove(id); return ok();
		case "GET /v1/user/relation/black/list": return json(obj("blackList", map(page(new ArrayList<String>(set(blacks, me(q).uid)), q),
				blackId -> obj("blackId", blackId, "blackName", users.get(blackId).nickname, "blackAvatar", url(q, users.get(blackId).avatar)))));
		default:
			throw new Fail(404, "NOT_FOUND");
		}
	}

	/** the signed-in user's session, else USER_NOT_LOGIN */
	private String session(Req q) {
		for (String c : q.cookies) {
			String session = c.startsWith(COOKIE + "=") ? c.substring(COOKIE.length() + 1) : null;
			if (sessions.containsKey(session)) {
				return session;
			}
		}
		throw new Fail(401, "USER_NOT_LOGIN");
	}

	/** the signed-in user, else USER_NOT_LOGIN */
	private User me(Req q) {
		return users.get(sessions.get(session(q)));
	}

	private User user(String uid) {
		User u = uid == null ? null : users.get(uid);
		fail(u == null, 404, "USER_NOT_EXISTS");
		return u;
	}

	private Event event(String id) {
		Event e = id == null ? null : events.get(id);
		fail(e == null, 404, "EVENT_NOT_EXIST");
		return e;
	}

	private String newId() {
		return String.valueOf(++lastId);
	}

	private String randomText(String alphabet, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return sb.toString();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s, int otherwise) {
		try {
			return Math.max(0, Integer.parseInt(s.trim()));
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static <T> List<Object> map(List<T> list, Function<T, Object> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}

	/** newest first: the state's lists keep the order things were made in */
	private static <T> List<T> newest(Stream<T> s) {
		List<T> list = s.collect(Collectors.toList());
		Collections.reverse(list);
		return list;
	}

	/** the offset/limit page of a list */
	private static <T> List<T> page(List<T> all, Req q) {
		int from = Math.min(num(q.p("offset"), 0), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + num(q.p("limit"), 10))));
	}

	private static String more(List<?> all, Req q) {
		return num(q.p("offset"), 0) + num(q.p("limit"), 10) < all.size() ? "Y" : "N";
	}

	private static String rate(int spreads, int views) {
		return (views == 0 ? 0 : spreads * 100 / views) + "%";
	}

	private static String spreadRate(List<Event> list) {
		return rate(list.stream().mapToInt(e -> e.spreads).sum(), list.stream().mapToInt(e -> e.views).sum());
	}

	private static Set<String> set(Map<String, Set<String>> of, String uid) {
		return of.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	/** an image's absolute URL on this server, "" for none */
	private String url(Req q, String key) {
		return key == null || key.isEmpty() ? "" : "http://" + (q.host != null ? q.host : "127.0.0.1:" + port()) + "/img/" + key;
	}

	private List<Object> urls(Req q, Event e) {
		return map(e.keys, k -> url(q, k));
	}

	private Map<String, Object> userJson(User u, boolean self, Req q) {
		Map<String, Object> m = obj("uid", u.uid, "nickname", u.nickname, "bommAccount", u.bommAccount);
		if (self) {
			m.put("password", u.password);
		}
		m.putAll(obj("avatar", url(q, u.avatar), "background", url(q, u.background), "gender", u.gender));
		if (u.birthday != null) {
			m.put("birthday", u.birthday);
		}
		m.putAll(obj("slogan", u.slogan, "city", u.city));
		return m;
	}

	/** there is no geocoder: the fix itself, rounded, names the place; "" without a fix */
	private static String city(String lat, String lon) {
		try {
			return String.format(Locale.ROOT, "%.2f,%.2f", Double.parseDouble(lat), Double.parseDouble(lon));
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static boolean hasFix(String lat) {
		return lat != null && !lat.isEmpty() && !"#".equals(lat);
	}

	// ---- users

	private Reply verifyCode(Req q) {
		String phone = str(q.p("phone")), code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return json(obj("phone", phone));
	}

	/** the right code signs the phone's user in, making the user on the first login */
	private Reply phoneLogin(Req q) {
		String phone = str(q.p("phone"));
		fail(codes.get(phone) == null || !codes.get(phone).equals(q.p("verifyCode")), 400, "VERIFY_CODE_NOT_EXIST");
		codes.remove(phone);
		User u = users.values().stream().filter(each -> phone.equals(each.phone)).findFirst().orElse(null);
		if (u == null) {
			u = new User();
			u.uid = newId();
			u.phone = phone;
			do {
				u.bommAccount = randomText("123456789", 1) + randomText("0123456789", 7);
			} while (account(u.bommAccount) != null);
			u.password = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
			u.nickname = "Bomm" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
			users.put(u.uid, u);
		}
		return signIn(q, u);
	}

	private User account(String bommAccount) {
		return users.values().stream().filter(u -> u.bommAccount.equals(bommAccount)).findFirst().orElse(null);
	}

	private Reply accountLogin(Req q) {
		User u = account(str(q.p("account")));
		fail(u == null || !u.password.equals(q.p("password")), 404, "USER_NOT_EXIST");
		return signIn(q, u);
	}

	private Reply signIn(Req q, User u) {
		if (hasFix(q.p("lat"))) {
			u.lat = q.p("lat");
			u.lon = str(q.p("lon"));
			u.city = city(u.lat, u.lon);
		}
		String session = randomText(HEX, 32);
		sessions.put(session, u.uid);
		Reply r = json(userJson(u, true, q));
		r.headers.put("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
		return r;
	}

	private Reply userDetail(Req q, String id) {
		User u = me(q), other = user(id);
		return json(userJson(other, other == u, q));
	}

	private Reply version(Req q) {
		fail(!"A".equals(q.p("platform")), 404, "APP_PLATFORM_NOT_EXIST");
		return json(obj("id", "A-" + latestVersion, "name", "Bomm " + latestVersion, "version", latestVersion,
				"memo", "Bomm " + latestVersion + " is out.", "force", force));
	}

	/** a Bomm account may be changed once, to one nobody holds */
	private Reply updateBomm(Req q) {
		User u = me(q);
		String account = str(q.p("account"));
		fail(u.bommChanged || account.isEmpty() || (account(account) != null && account(account) != u), 409, "BOMM_ALREADY_CHANGE");
		u.bommAccount = account;
		u.bommChanged = true;
		return json(userJson(u, true, q));
	}

	// ---- uploads

	/** a token in Qiniu's form (access key:signature:URL-safe base64 of a policy with scope and deadline), as the SDK parses it */
	private String token(String kind, String key, String uid) {
		Token t = new Token();
		t.kind = kind;
		t.key = key;
		t.uid = uid;
		String policy = "{\"scope\":\"bomm" + (key == null ? "" : ":" + key) + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
		// The middle part is random hex, not Qiniu's URL-safe base64 HMAC-SHA1 of the encoded
		// policy, so only tokens kept in this server's map pass.
		String token = "bomm:" + randomText(HEX, 24) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		tokens.put(token, t);
		return token;
	}

	private Reply eventTokens(Req q) {
		User u = me(q);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = num(q.p("token_count"), 1); i > 0; i--) {
			String key = "e" + randomText(LETTERS, 16);
			list.add(obj("key", key, "token", token("E", key, u.uid)));
		}
		return json(list);
	}

	/** Qiniu's form upload: an event token stores its key, an avatar or background token gives the user a new image */
	private Reply upload(Req q) {
		Map<String, byte[]> parts = multipart(q.body, q.contentType);
		String tokenText = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		byte[] file = parts.get("file");
		Reply r;
		synchronized (this) {
			// The policy's deadline is never checked, so tokens here never expire, unlike Qiniu,
			// which refuses an upload after the deadline.
			Token t = tokenText == null ? null : tokens.get(tokenText);
			if (t == null || file == null || ("E".equals(t.kind) && key != null && !key.equals(t.key))) {
				r = json(obj("error", t == null ? "bad token" : file == null ? "no file" : "key doesn't match the token"));
				r.status = t == null ? 401 : 400;
			} else {
				key = "E".equals(t.kind) ? t.key : t.kind.toLowerCase(Locale.ROOT) + randomText(LETTERS, 16);
				if ("A".equals(t.kind)) {
					users.get(t.uid).avatar = key;
				} else if ("B".equals(t.kind)) {
					users.get(t.uid).background = key;
				}
				files.put(key, file);
				// The hash is the file's hex SHA-1, not Qiniu's etag, which is URL-safe base64
				// built from SHA-1s of the file's blocks.
				r = json(obj("key", key, "hash", sha1(file)));
			}
		}
		// the SDK reads the reply as JSON only under exactly this type, and counts it as Qiniu's by its request id
		r.type = "application/json";
		r.headers.put("X-Reqid", randomText(HEX, 16));
		return r;
	}

	private static String sha1(byte[] data) {
		try {
			return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the fields of a multipart/form-data body, by name */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(str(contentType));
		if (!bm.find()) {
			return parts;
		}
		byte[] dash = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int pos = indexOf(body, dash, 0); pos >= 0;) {
			int head = pos + dash.length;
			int headEnd = head + 2 > body.length || body[head] == '-' ? -1 : indexOf(body, blank, head);
			int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (end < 0) {
				break;
			}
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, head, headEnd - head, StandardCharsets.UTF_8));
			if (nm.find()) {
				parts.put(nm.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
			}
			pos = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private Reply image(String key) {
		byte[] data;
		synchronized (this) {
			data = files.get(key);
		}
		fail(data == null, 404, "IMAGE_NOT_EXIST");
		Reply r = new Reply();
		r.body = data;
		String head = new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1);
		r.type = head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("GIF") ? "image/gif"
				: head.startsWith("\u00ff\u00d8") ? "image/jpeg" : "application/octet-stream";
		return r;
	}

	// ---- events

	private Reply publish(Req q) {
		User u = me(q);
		Event e = new Event();
		e.id = newId();
		e.uid = u.uid;
		e.type = q.p("event_type") == null ? "P" : q.p("event_type");
		e.keys = new ArrayList<String>(Arrays.asList(str(q.p("event_key")).split("\\|", -1)));
		e.memos = new ArrayList<String>(Arrays.asList(str(q.p("event_memo")).split("\\|", -1)));
		while (e.memos.size() < e.keys.size()) {
			e.memos.add("");
		}
		e.city = hasFix(q.p("lat")) ? city(q.p("lat"), q.p("lon")) : u.city;
		e.time = System.currentTimeMillis();
		events.put(e.id, e);
		return json(obj("eventId", e.id));
	}

	private long reviewCount(Event e) {
		return reviews.stream().filter(r -> r.eventId.equals(e.id)).count();
	}

	private boolean hasBlacklisted(User owner, User user) {
		return set(blacks, owner.uid).contains(user.uid);
	}

	/**
	 * others' events the user neither viewed nor spread nor was handed in this session, whose owner
	 * has not blacklisted the user, newest first
	 */
	private Reply feed(Req q) {
		String session = session(q);
		User u = users.get(sessions.get(session));
		Set<String> given = set(handed, session);
		List<Event> all = newest(events.values().stream()
				.filter(e -> !e.uid.equals(u.uid) && !e.seenBy.contains(u.uid) && !given.contains(e.id) && !hasBlacklisted(users.get(e.uid), u)));
		List<Event> page = page(all, q);
		page.forEach(e -> given.add(e.id));
		List<Object> list = map(page, e -> obj("eventId", e.id, "userId", e.uid, "eventType", e.type, "showOrder", "O",
				"eventUrls", urls(q, e), "memos", e.memos, "avatar", url(q, users.get(e.uid).avatar), "nickname", users.get(e.uid).nickname,
				"createTime", e.time, "reviewCount", reviewCount(e), "viewCount", e.views, "city", e.city));
		return json(obj("offset", num(q.p("offset"), 0) + list.size(), "hasMore", more(all, q),
				"reviewMsgCount", unread(u), "friendApplyCount", pendingApplies(u), "events", list));
	}

	private Reply see(Req q, String id, boolean spread) {
		User u = me(q);
		Event e = event(id);
		e.views++;
		e.spreads += spread ? 1 : 0;
		e.seenBy.add(u.uid);
		return ok();
	}

	private Reply detail(Req q, String id) {
		User u = me(q);
		Event e = event(id);
		User owner = users.get(e.uid);
		fail(hasBlacklisted(owner, u), 403, "BLACK_YOURSELF");
		List<Review> all = reviews.stream().filter(r -> r.eventId.equals(e.id)).collect(Collectors.toList());
		return json(obj("uid", owner.uid, "avatar", url(q, owner.avatar), "nickname", owner.nickname, "eventUrls", urls(q, e), "memos", e.memos,
				"reviewCount", all.size(), "viewCount", e.views, "city", e.city, "publishTime", e.time,
				"reviews", map(page(all, q), r -> commentJson(r, q))));
	}

	private Map<String, Object> commentJson(Review r, Req q) {
		User by = users.get(r.uid);
		return obj("reviewId", r.id, "uid", by.uid, "nickname", by.nickname, "avatar", url(q, by.avatar), "reviewTime", r.time,
				"reviewType", r.type, "reviewContent", r.content, "replyNickname", "RY".equals(r.type) ? users.get(r.toUid).nickname : "",
				"replyUid", "RY".equals(r.type) ? r.toUid : "");
	}

	/** a comment (RW) tells the event's owner, a reply (RY) the user replied to; nobody is told of their own words */
	private Reply comment(Req q) {
		User u = me(q);
		Event e = event(q.p("event_id"));
		User to = users.get(str(q.p("to_uid")));
		fail(to == null, 404, "USER_NOT_EXIST");
		Review r = new Review();
		r.id = newId();
		r.eventId = e.id;
		r.uid = u.uid;
		r.toUid = to.uid;
		r.type = "RY".equals(q.p("review_type")) ? "RY" : "RW";
		r.content = str(q.p("content"));
		r.time = System.currentTimeMillis();
		reviews.add(r);
		Note n = new Note();
		n.toUid = "RY".equals(r.type) ? to.uid : e.uid;
		n.fromUid = u.uid;
		n.reviewId = r.id;
		n.eventId = e.id;
		n.content = r.content;
		n.time = r.time;
		if (!n.toUid.equals(u.uid)) {
			notes.add(n);
		}
		return json(commentJson(r, q));
	}

	private Reply deleteReview(Req q, String id) {
		User u = me(q);
		Review r = reviews.stream().filter(each -> each.id.equals(id)).findFirst().orElse(null);
		fail(r == null, 404, "REVIEW_CONTENT_NOT_EXIST");
		fail(!r.uid.equals(u.uid), 403, "REVIEW_CONTENT_NOT_YOURS");
		reviews.remove(r);
		notes.removeIf(n -> id.equals(n.reviewId));
		return ok();
	}

	/** only its owner deletes an event; to anyone else it does not exist */
	private Reply deleteEvent(Req q, String id) {
		fail(!event(id).uid.equals(me(q).uid), 404, "EVENT_NOT_EXIST");
		events.remove(id);
		reviews.removeIf(r -> r.eventId.equals(id));
		notes.removeIf(n -> n.eventId.equals(id));
		return ok();
	}

	private Reply report(Req q, String kind, String id) {
		User u = me(q);
		String target = "event".equals(kind) ? event(id).id : user(id).uid;
		reports.add(obj("by", u.uid, "kind", kind, "target", target, "type", str(q.p("type")), "reason", str(q.p("reason")), "time", System.currentTimeMillis()));
		return ok();
	}

	// ---- spaces and messages

	private long unread(User u) {
		return notes.stream().filter(n -> n.unread && n.toUid.equals(u.uid)).count();
	}

	private List<Event> eventsOf(User u) {
		return newest(events.values().stream().filter(e -> e.uid.equals(u.uid)));
	}

	/** the user's own space, or (detail false) just a page of their events */
	private Reply mySpace(Req q, boolean detail) {
		User u = me(q);
		List<Event> all = eventsOf(u);
		Map<String, Object> m = detail ? obj("viewCount", u.spaceViews, "spreadRate", spreadRate(all), "reviewMessageCount", unread(u)) : obj();
		m.putAll(obj("hasMore", more(all, q), "events", map(page(all, q), e -> obj("eventId", e.id, "eventUrls", urls(q, e), "viewCount", e.views,
				"spreadCount", e.spreads, "reviewCount", reviewCount(e), "spreadRate", rate(e.spreads, e.views), "createTime", e.time))));
		return json(m);
	}

	/** another user's space (a view of it when someone else asks for its detail), or just a page of their events */
	private Reply othersSpace(Req q, String uid, boolean detail) {
		User u = me(q), other = user(uid);
		fail(hasBlacklisted(other, u), 403, "BLACK_YOU");
		List<Event> all = eventsOf(other);
		Map<String, Object> m = obj();
		if (detail) {
			other.spaceViews += other == u ? 0 : 1;
			m = obj("nickname", other.nickname, "avatar", url(q, other.avatar), "background", url(q, other.background), "bommAccount", other.bommAccount,
					"city", other.city, "slogan", other.slogan, "viewCount", other.spaceViews, "spreadRate", spreadRate(all),
					"relationType", set(friends, u.uid).contains(other.uid) ? "F" : "S");
		}
		m.putAll(obj("hasMore", more(all, q), "events", map(page(all, q), e -> obj("eventId", e.id, "eventUrls", urls(q, e), "memos", e.memos,
				"city", e.city, "viewCount", e.views, "reviewCount", reviewCount(e), "publishTime", e.time))));
		return json(m);
	}

	/** the events the user commented on, latest comment first */
	private Reply participation(Req q) {
		User u = me(q);
		List<Event> all = newest(reviews.stream().filter(r -> r.uid.equals(u.uid)).map(r -> events.get(r.eventId))).stream()
				.distinct().collect(Collectors.toList());
		return json(obj("hasMore", more(all, q), "events", map(page(all, q), e -> obj("eventId", e.id, "eventUrls", urls(q, e)))));
	}

	/** the user's messages, newest first; listing them reads them all */
	private Reply messages(Req q) {
		User u = me(q);
		List<Note> all = newest(notes.stream().filter(n -> n.toUid.equals(u.uid)));
		all.forEach(n -> n.unread = false);
		return json(map(page(all, q), n -> obj("uid", n.fromUid, "avatar", url(q, users.get(n.fromUid).avatar), "nickname", users.get(n.fromUid).nickname,
				"content", n.content, "createTime", n.time, "eventId", n.eventId, "eventUrl", urls(q, events.get(n.eventId)))));
	}

	// ---- friends

	private long pendingApplies(User u) {
		return applies.stream().filter(a -> a.to.equals(u.uid) && "N".equals(a.state)).count();
	}

	private Reply applyList(Req q) {
		User u = me(q);
		List<Apply> all = newest(applies.stream().filter(a -> a.to.equals(u.uid)));
		return json(obj("friendApplyList", map(page(all, q), a -> obj("faId", a.id, "friendId", a.from, "friendName", users.get(a.from).nickname,
				"friendAvatar", url(q, users.get(a.from).avatar), "applyWord", a.word, "createTime", a.time, "state", a.state))));
	}

	/** a new application, or a pending one renewed */
	private Reply apply(Req q) {
		User u = me(q), to = user(q.p("friendId"));
		fail(to == u, 400, "FRIEND_YOURSELF");
		fail(hasBlacklisted(to, u), 403, "BLACK_YOU");
		fail(set(friends, u.uid).contains(to.uid), 409, "FRIEND_ALREADY_EXIST");
		Apply a = applies.stream().filter(each -> each.from.equals(u.uid) && each.to.equals(to.uid) && "N".equals(each.state)).findFirst().orElse(new Apply());
		applies.remove(a);
		applies.add(a);
		a.id = a.id == null ? newId() : a.id;
		a.from = u.uid;
		a.to = to.uid;
		a.word = str(q.p("applyWord"));
		a.time = System.currentTimeMillis();
		return ok();
	}

	private Reply makeFriend(Req q) {
		User u = me(q);
		Apply a = applies.stream().filter(each -> each.id.equals(q.p("friendApplyId")) && each.to.equals(u.uid)).findFirst().orElse(null);
		fail(a == null, 404, "FRIEND_APPLY_NOT_EXIST");
		fail(!"N".equals(a.state), 409, "FRIEND_APPLY_ALREADY_HANDLE");
		fail(set(friends, u.uid).contains(a.from), 409, "FRIEND_ALREADY_EXIST");
		set(friends, u.uid).add(a.from);
		set(friends, a.from).add(u.uid);
		a.state = "A";
		return ok();
	}
}
