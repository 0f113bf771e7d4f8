/*
 * A ListView whose Pullable answers come from two static checks on AbsListView, which
 * PullableGridView shares. Pulling down needs the top edge of the first item to be in view;
 * pulling up needs the bottom edge of the last item to be in view.
 */
package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout: pull down at its top, pull up at its bottom.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp(this);
	}

	/** 没有条目时可以下拉；否则第一项完全显示时才可以下拉（PullableGridView 同样用它） */
	static boolean canPullDown(AbsListView view) {
		if (view.getCount() == 0) {
			return true;
		}
		// getTop() >= 0 rejects a first row that is scrolled partly off the top, even when its
		// position is 0.
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() >= 0;
	}

	/** 最后一项完全显示时可以上拉 */
	static boolean canPullUp(AbsListView view) {
		if (view.getCount() == 0 || view.getLastVisiblePosition() != view.getCount() - 1) {
			return false;
		}
		// Only visible rows have child views, so an adapter position becomes a child index by
		// subtracting the first visible position. With first 5, last 9 and count 10, the last
		// child is index 4.
		int last = view.getLastVisiblePosition() - view.getFirstVisiblePosition();
		return view.getChildAt(last) != null && view.getChildAt(last).getBottom() <= view.getMeasuredHeight();
	}
}
