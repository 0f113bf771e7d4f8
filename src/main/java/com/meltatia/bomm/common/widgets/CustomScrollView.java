/*
 * Decides for each move of a gesture whether to intercept, by comparing the total horizontal and
 * vertical travel since ACTION_DOWN.
 */
package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal drags to its children, so a ViewPager inside it can
 * still be swiped sideways; mostly vertical drags scroll it as usual.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * Travel summed since the last ACTION_DOWN, and the previous touch point.
	 */
	private float xDistance, yDistance, xLast, yLast;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 累计横向和纵向的移动距离，横向为主时不拦截
			xDistance += Math.abs(ev.getX() - xLast);
			yDistance += Math.abs(ev.getY() - yLast);
			xLast = ev.getX();
			yLast = ev.getY();
			// A tie goes to vertical, and ScrollView decides as usual. Example: moves of (5,3) and
			// then (2,6) sum to 7 and 9, so the first move is left to the children and the second
			// may be intercepted.
			if (xDistance > yDistance) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
