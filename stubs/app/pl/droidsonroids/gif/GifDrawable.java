// Stand-in for android-gif-drawable's GifDrawable: a small working replacement written for this app
// (the library's decoder is native code that can't load on the JVM); only the members the app calls.
// It shows the GIF's first frame and tells its listeners when the frame delays of one loop have passed.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GIF resource shown as its first frame. The animation starts when the drawable is made and
 * plays one loop (the count the app sets): it lasts the sum of the GIF's frame delays and ends
 * with a call to the listeners.
 */
public class GifDrawable extends BitmapDrawable {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<AnimationListener> listeners = new CopyOnWriteArrayList<AnimationListener>();

	private final Runnable loopEnd = new Runnable() {
		@Override
		public void run() {
			for (AnimationListener listener : listeners) {
				listener.onAnimationCompleted();
			}
		}
	};

	public GifDrawable(Resources res, int id) throws IOException {
		this(res, readAll(res.openRawResource(id)));
	}

	private GifDrawable(Resources res, byte[] gif) throws IOException {
		super(res, BitmapFactory.decodeByteArray(gif, 0, gif.length));
		// Listeners are told only once, the summed frame delay after construction; the library's
		// drawable repeats this after every loop up to its loop count, and its stop and reset can
		// cancel it, which nothing here can.
		mainHandler.postDelayed(loopEnd, totalDelay(gif));
	}

	/** Number of loops to play; the app plays one, the only count this stand-in plays. */
	public void setLoopCount(int loopCount) {
	}

	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Sum of the frame delays in ms, from the Graphic Control Extensions (delay in 1/100 s,
	 * little-endian). Walks the GIF's block structure up to the trailer.
	 */
	private static long totalDelay(byte[] gif) throws IOException {
		if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
			throw new IOException("Not a GIF");
		}
		// header (6) and logical screen descriptor (7), then the global color table
		int pos = 13 + colorTableSize(gif[10]);
		long delay = 0;
		while (pos < gif.length) {
			int block = gif[pos] & 0xff;
			if (block == 0x21) {// extension: label, then data sub-blocks
				if ((gif[pos + 1] & 0xff) == 0xf9) {
					delay += ((gif[pos + 4] & 0xff) | (gif[pos + 5] & 0xff) << 8) * 10;
				}
				pos = skipSubBlocks(gif, pos + 2);
			} else if (block == 0x2c) {// image descriptor (10), local color table, LZW code size
				pos += 10 + colorTableSize(gif[pos + 9]) + 1;
				pos = skipSubBlocks(gif, pos);
			} else {// 0x3b trailer
				break;
			}
		}
		return delay;
	}

	/** Bytes of the color table a packed field announces. */
	private static int colorTableSize(byte packed) {
		return (packed & 0x80) != 0 ? 3 << ((packed & 0x07) + 1) : 0;
	}

	/** Position after the data sub-blocks starting at pos (ended by a zero-size block). */
	private static int skipSubBlocks(byte[] gif, int pos) {
		while (pos < gif.length && gif[pos] != 0) {
			pos += (gif[pos] & 0xff) + 1;
		}
		return pos + 1;
	}
}
