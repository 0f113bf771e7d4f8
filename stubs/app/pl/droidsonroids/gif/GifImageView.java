// Stand-in for android-gif-drawable's GifImageView: written for this app (the library's decoder is
// native code that can't load on the JVM); a plain ImageView that layouts can name.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a {@link GifDrawable} set with setImageDrawable.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	/**
	 * A GIF named by android:src is not made into a GifDrawable, unlike the library.
	 */
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
