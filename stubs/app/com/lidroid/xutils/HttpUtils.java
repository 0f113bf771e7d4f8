// Stand-in for xUtils 2's HttpUtils: a small working replacement written for this app; only the
// members the app calls. Real HTTP through java.net.HttpURLConnection on background threads, with
// the callbacks on the main thread and one cookie store per instance.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends HTTP requests and reports their results to a {@link RequestCallBack}.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	// request threads (daemons, so they never keep the process alive)
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// this client's cookies (the server session); not the JVM-wide default
	private final CookieManager cookieManager = new CookieManager();
	private long currentHttpCacheExpiry;
	private String responseTextCharset = "UTF-8";

	/** How long replies may be cached, in ms; 0 asks for no cache. */
	public void configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentHttpCacheExpiry = currRequestExpiry;
	}

	/** Charset used to decode reply bodies. */
	public void configResponseTextCharset(String charSet) {
		this.responseTextCharset = charSet;
	}

	/**
	 * Sends a request on a background thread. GET sends the url as given (its params are already in
	 * the query); POST sends the params' body parameters as a UTF-8 form.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
		// Nothing is returned that could cancel the request, unlike xUtils, whose send gives back
		// an HttpHandler for that.
		final long cacheExpiry = currentHttpCacheExpiry;
		final String charset = responseTextCharset;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(method, url, params, callBack, cacheExpiry, charset);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack, long cacheExpiry, String charset) {
		try {
			// non-ASCII characters of the url go out percent-encoded as UTF-8
			URI uri = new URI(new URI(url).toASCIIString());
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Only whether the expiry is above zero matters here, and it just lets
			// HttpURLConnection use a response cache if one is installed; xUtils instead keeps GET
			// replies in its own cache for the configured time.
			conn.setUseCaches(cacheExpiry > 0);
			conn.setRequestMethod(method.name());
			for (Map.Entry<String, List<String>> entry : cookieManager.get(uri, Collections.<String, List<String>> emptyMap()).entrySet()) {
				for (String cookie : entry.getValue()) {
					conn.addRequestProperty(entry.getKey(), cookie);
				}
			}
			if (method == HttpRequest.HttpMethod.POST) {
				final byte[] body = params.getFormBody("UTF-8").getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				// Upload and download progress each come once, with total equal to current, after
				// the whole body has moved, not in steps as xUtils reports them.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(body.length, body.length, true);
					}
				});
			}
			int status = conn.getResponseCode();
			Map<String, List<String>> headers = conn.getHeaderFields();
			cookieManager.put(uri, headers);
			boolean success = status >= 200 && status < 300;
			final byte[] bytes = readAll(success ? conn.getInputStream() : conn.getErrorStream());
			String reason = conn.getResponseMessage();
			conn.disconnect();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(bytes.length, bytes.length, false);
				}
			});
			final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(bytes, charset), headers);
			if (success) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(info);
					}
				});
			} else {
				fail(callBack, new HttpException(status + " " + reason, info));
			}
		} catch (IOException e) {
			fail(callBack, new HttpException(e));
		} catch (URISyntaxException e) {
			fail(callBack, new HttpException(e));
		}
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	/** Reads the stream to its end; a null stream (no body) reads as empty. */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return bytes.toByteArray();
	}
}
