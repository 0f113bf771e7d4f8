/*
 * Turns vertical drags into head or foot offsets. dispatchTouchEvent sees every event before the
 * children; while the Pullable content reports it is at its top or bottom, it moves pullDownY or
 * pullUpY by half the finger's travel and requests a layout. onLayout then stacks head, content
 * and foot, shifted by the combined offset. A small state machine drives the labels and icons:
 * INIT and the release states while pulling, REFRESHING or LOADING after a release past the
 * threshold, and DONE after the caller reports a result, when the head or foot animates back.
 */
package com.meltatia.bomm.common.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltatia.bomm.R;

/**
 * Pull-to-refresh and pull-up-to-load layout. Its three children, in XML order, are the refresh
 * head (allview_refresh_head), the content (a {@link Pullable} view) and the load-more foot
 * (allview_load_more). The head sits above the content and the foot below it, and both move
 * with the pull distance. Releasing beyond the head's (foot's) height starts a refresh (load),
 * which the listener ends with refreshFinish (loadmoreFinish).
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * Result codes for refreshFinish and loadmoreFinish; any other value is shown as a failure.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	/**
	 * changeState has no branch for DONE; the labels return to their INIT text only when a later
	 * pull calls changeState(INIT).
	 */
	private static final int DONE = 5;
	private int state = INIT;

	private OnRefreshListener listener;
	/**
	 * Y of the previous touch event, used to compute each move's step.
	 */
	private float lastY;
	/** Head distance pulled down (>= 0) and foot distance pulled up (<= 0). */
	private float pullDownY, pullUpY;
	/**
	 * Thresholds equal to the measured heights of head_view and loadmore_view, updated on every
	 * onLayout.
	 */
	private float refreshDist, loadmoreDist;
	/**
	 * Only one animation runs at a time, because moveTo cancels the previous one.
	 */
	private ValueAnimator animator;

	private View refreshView, pullableView, loadmoreView;
	private View headView, pullIcon, refreshingIcon, footView, pullupIcon, loadingIcon;
	private ImageView refreshStateImage, loadStateImage;
	private TextView refreshStateText, loadStateText;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are taken by index, so the XML must hold exactly head, content and foot in that
		// order, and the content must implement Pullable for the casts in dispatchTouchEvent.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		headView = refreshView.findViewById(R.id.head_view);
		pullIcon = refreshView.findViewById(R.id.pull_icon);
		refreshingIcon = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateText = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImage = (ImageView) refreshView.findViewById(R.id.state_iv);
		footView = loadmoreView.findViewById(R.id.loadmore_view);
		pullupIcon = loadmoreView.findViewById(R.id.pullup_icon);
		loadingIcon = loadmoreView.findViewById(R.id.loading_icon);
		loadStateText = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImage = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
	}

	/**
	 * Ends a refresh: shows the result in the head, then hides it.
	 * @param refreshResult SUCCEED or FAIL
	 */
	public void refreshFinish(int refreshResult) {
		refreshingIcon.setVisibility(View.GONE);
		refreshStateImage.setVisibility(View.VISIBLE);
		refreshStateImage.setImageResource(refreshResult == SUCCEED ? R.drawable.allview_refresh_succeed : R.drawable.allview_refresh_failed);
		refreshStateText.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		// Leaving REFRESHING lets touches move the head again; a touch during the 500 ms delay
		// cancels the hide, and the drag continues from where the head is.
		state = DONE;
		// Waits 500 ms so the result can be read, then animates the head back to 0 over 200 ms.
		moveTo(true, 0, 500);
	}

	/**
	 * Ends a load: shows the result in the foot, then hides it.
	 * @param loadResult SUCCEED or FAIL
	 */
	public void loadmoreFinish(int loadResult) {
		loadingIcon.setVisibility(View.GONE);
		loadStateImage.setVisibility(View.VISIBLE);
		loadStateImage.setImageResource(loadResult == SUCCEED ? R.drawable.allview_load_succeed : R.drawable.allview_load_failed);
		loadStateText.setText(loadResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		state = DONE;
		moveTo(false, 0, 500);
	}

	private void changeState(int to) {
		// A repeat of the same state does nothing, so dispatchTouchEvent can call this on every
		// move without resetting the icons.
		if (state == to) {
			return;
		}
		state = to;
		switch (to) {
		// Resets both head and foot, since either may have been used.
		case INIT:
			refreshStateImage.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.GONE);
			pullIcon.setVisibility(View.VISIBLE);
			pullIcon.setRotation(0);
			refreshStateText.setText(R.string.pull_to_refresh);
			loadStateImage.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.GONE);
			pullupIcon.setVisibility(View.VISIBLE);
			pullupIcon.setRotation(0);
			loadStateText.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			pullIcon.setRotation(180);
			refreshStateText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			pullIcon.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.VISIBLE);
			refreshStateText.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			pullupIcon.setRotation(180);
			loadStateText.setText(R.string.release_to_load);
			break;
		case LOADING:
			pullupIcon.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.VISIBLE);
			loadStateText.setText(R.string.loading);
			break;
		}
	}

	/**
	 * Animates the head (head true) or the foot to the given pull distance after delay ms.
	 */
	private void moveTo(final boolean head, float to, long delay) {
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current offset, so an animation that replaces a cancelled one continues
		// from where that one stopped.
		animator = ValueAnimator.ofFloat(head ? pullDownY : pullUpY, to).setDuration(200);
		animator.setStartDelay(delay);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (head) {
					pullDownY = (Float) animation.getAnimatedValue();
				} else {
					pullUpY = (Float) animation.getAnimatedValue();
				}
				// Each frame only changes the offset; onLayout applies it.
				requestLayout();
			}
		});
		animator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// 手指按下时停止收起，可以接着拉
			if (animator != null && state != REFRESHING && state != LOADING) {
				animator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 1/2 的阻力
			float dy = (ev.getY() - lastY) / 2;
			// lastY is updated even while refreshing, so a pull that follows starts from the
			// finger's current position.
			lastY = ev.getY();
			// While refreshing or loading the offsets stay frozen, but the event still reaches the
			// children.
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			// A pull down continues while the head is out, even when dragging back up, and only
			// starts on a downward step with no foot out and the content at its top. Example:
			// pullDownY 40 and a step of -30 gives 10; a step of -60 gives max(0, -20), which is
			// 0.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && ((Pullable) pullableView).canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				// Example: with a 120 px head, 130 px of pull shows the release-to-refresh text,
				// and dragging back to 100 shows the INIT text again.
				changeState(pullDownY > refreshDist ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && ((Pullable) pullableView).canPullUp())) {
				// The foot mirrors the head: pullUpY stays at or below 0, and min(0, ...) clamps
				// it on the way back.
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY > loadmoreDist ? RELEASE_TO_LOAD : INIT);
			} else {
				// Neither side can move, so no layout is requested and the event goes on
				// unchanged.
				break;
			}
			requestLayout();
			// Checked after the clamp, so a step that brings the offset back to 0 reaches the
			// content as a normal move.
			if (pullDownY > 0 || pullUpY < 0) {
				// 拉动时内容不再收到这次触摸
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release during a refresh or load changes nothing.
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			// 松开：过了头部（底部）的高度停在那里并刷新（加载），否则收回
			if (pullDownY > 0) {
				// The content gets CANCEL instead of UP, so releasing after a pull does not count
				// as a click on it.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				moveTo(true, state == RELEASE_TO_REFRESH ? refreshDist : 0, 0);
			} else if (pullUpY < 0) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				moveTo(false, state == RELEASE_TO_LOAD ? -loadmoreDist : 0, 0);
			}
			// Decided by the state set during the last move; a release from INIT starts nothing.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				listener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				listener.onLoadMore(this);
			}
			break;
		}
		// The event, possibly rewritten to CANCEL, always goes on to the children, and true is
		// returned so this layout keeps receiving the rest of the gesture even when no child
		// handles it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 拉过头部（底部）内容的高度就可以刷新（加载）
		refreshDist = headView.getMeasuredHeight();
		loadmoreDist = footView.getMeasuredHeight();
		// A pull starts on one side only while the other offset is 0, so the sum is the signed
		// pull distance: positive moves everything down, negative moves it up.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		// Example: with a 120 px head and offset 50, the head spans -70 to 50, so its lower 50 px
		// show above the content, which starts at 50.
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		// The foot sits directly below the content, so it comes into view only when the content
		// fills the layout and the offset goes negative.
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新和加载的回调
	 */
	public interface OnRefreshListener {
		/** Called when a pull down is released beyond the head's height. */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** Called when a pull up is released beyond the foot's height. */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
