/*
 * Loads local image files into ImageViews. display first checks an in-memory LRU cache keyed by
 * path; otherwise one of three pool threads decodes the file at a reduced size, caches the bitmap
 * and posts it to the main thread. The view's tag holds the path it last asked for, and a result
 * is applied only while the tag still matches, so a recycled grid cell never shows a stale image.
 */
package com.meltatia.bomm.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载本地图片：在线程池里按目标尺寸缩小解码，内存缓存（按路径），回到主线程显示。
 */
public class ImageLoader {
	private static ImageLoader instance;

	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// An eighth of the heap, counted in KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in KB to match the unit of cacheSize.
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 显示path处的图片，解码尺寸接近width×height。imageView的tag记下path，复用的格子换了图片时旧结果不再显示。
	 */
	public void display(final String path, final ImageView imageView,
			final int width, final int height) {
		// The tag is set before the cache check, so even a cache hit cancels the display of an
		// older pending result.
		imageView.setTag(path);
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decode(path, width, height);
				// An unreadable file leaves the current image as it is and caches nothing.
				if (bm == null) {
					return;
				}
				// The key is the path alone, so a later request for the same file at another size
				// gets this bitmap.
				mMemoryCache.put(path, bm);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/**
	 * 先只读尺寸，再以2的幂缩小解码，结果不小于目标尺寸
	 */
	private Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Example: a 4000x3000 image for a 360x360 target goes 1 to 2, 4 and 8; at 16, 250 is not
		// above 360, so it stops at 8 and decodes 500x375.
		while (options.outWidth / (inSampleSize * 2) > width
				&& options.outHeight / (inSampleSize * 2) > height) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
