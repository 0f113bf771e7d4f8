/*
 * Helper that scrolls a ScrollView to the bottom of its content once measurement has caught up.
 */
package com.meltatia.bomm.common.util;

import android.view.View;
import android.widget.ScrollView;

/**
 * 布局相关
 */
public class LayoutUtil {
	/**
	 * 让ScrollView滚到底部，使inner的底边可见。在下一次消息循环执行，此时尺寸已更新。
	 */
	public static void scrollToBottom(final ScrollView scroll, final View inner) {
		scroll.post(new Runnable() {
			@Override
			public void run() {
				// Example: 1500 px of content in a 1000 px scroll view gives 500; shorter content
				// is clamped to 0.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}
}
