/*
 * Checks GuidanceActivity: the dot under the pager follows the current page, and the last page's
 * button opens PhoneLoginActivity, finishes the guidance and records that the first run is over.
 */
package com.meltatia.bomm.user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.meltatia.bomm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guidance: paging moves the selected dot; the last page's button opens the phone login. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceActivityTest {

	@Test
	public void pagingMovesDotAndLastPageOpensPhoneLogin() {
		GuidanceActivity activity = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		ViewGroup points = (ViewGroup) activity.findViewById(R.id.ll_page_point);
		// Three pages give three dots, and the first is selected at start.
		assertEquals(3, points.getChildCount());
		assertEquals("[1, 0, 0]", selectedDots(points));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guidance);
		pager.setCurrentItem(1);
		assertEquals("[0, 1, 0]", selectedDots(points));
		pager.setCurrentItem(2);
		assertEquals("[0, 0, 1]", selectedDots(points));

		activity.findViewById(R.id.iv_go_login).performClick();
		assertEquals(PhoneLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The default here is true, so reading false proves the activity wrote isFirstIn as false
		// to "first_pref".
		assertFalse(activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	/** 1 for each dot showing the selected drawable, 0 for the others. */
	private static String selectedDots(ViewGroup points) {
		// Compares each dot's background with the selected drawable's resource id, giving for
		// example "[0, 1, 0]" when page 1 is current.
		int[] dots = new int[points.getChildCount()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.page_point_selected ? 1 : 0;
		}
		return java.util.Arrays.toString(dots);
	}
}
