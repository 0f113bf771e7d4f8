/*
 * GridView that asks for as much height as its rows need, so every row is measured and laid out.
 */
package com.meltatia.bomm.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all of its rows, so it shows every item when placed inside a ListView
 * or ScrollView instead of scrolling on its own.
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 最大高度，让所有行都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by two because a measure spec keeps its mode in the top two
		// bits and holds the size in the remaining 30 bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
