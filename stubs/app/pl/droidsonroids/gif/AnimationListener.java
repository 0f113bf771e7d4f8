// Stand-in for android-gif-drawable's AnimationListener: written for this app; only the member the
// app implements.
package pl.droidsonroids.gif;

/**
 * Told by {@link GifDrawable} when a loop of its animation ends.
 */
public interface AnimationListener {

	/** Called on the main thread at the end of each loop. */
	void onAnimationCompleted();
}
