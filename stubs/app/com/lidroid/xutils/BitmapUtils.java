// Stand-in for xUtils 2's BitmapUtils: a small working replacement written for this app; only the
// members the app calls. Loads an image URL or file off the main thread and shows it on the ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from http(s) URLs or local file paths on image views.
 */
public class BitmapUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	// loading threads (daemons, so they never keep the process alive)
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// the last uri asked for each view, so a late image for a reused view is dropped
	private final Map<View, String> lastUris = new WeakHashMap<View, String>();

	/**
	 * The context is ignored here, and this stub keeps no memory or disk cache, so every display
	 * call loads the uri again; xUtils's BitmapUtils uses the context to set up a disk cache and
	 * serves repeated uris from its caches.
	 */
	public BitmapUtils(Context context) {
	}

	/**
	 * Loads the uri (http/https URL or file path) and shows it as the container's image (each
	 * container the app hands in is an ImageView). A null, empty or failing uri leaves it as it is.
	 */
	public void display(final View container, final String uri) {
		lastUris.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(lastUris.get(container))) {
							return;
						}
						((ImageView) container).setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** Decodes the image at the uri; null if it can't be read or decoded. */
	private static Bitmap load(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
