package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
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
		// 没有条目时可以下拉；否则第一项完全显示时才可以下拉
		if (getCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		// 最后一项完全显示时可以上拉
		if (getCount() == 0 || getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		int last = getLastVisiblePosition() - getFirstVisiblePosition();
		return getChildAt(last) != null && getChildAt(last).getBottom() <= getMeasuredHeight();
	}
}
