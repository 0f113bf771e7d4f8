/*
 * Shows a three-page intro in a ViewPager, with a row of dots that tracks the current page.
 * onCreate inflates the pages and dots together, wires the last page's button, then installs an
 * adapter over the prebuilt page list and registers this activity for page changes. Tapping the
 * button records that the intro was seen, opens PhoneLoginActivity and finishes, so Back does not
 * return here.
 */
package com.meltatia.bomm.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.util.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面<br/>
 * 首次进入时展示，最后一页进入手机号登陆
 */
public class GuidanceActivity extends BaseActivity implements OnPageChangeListener {

	@ViewInject(R.id.vp_guidance)
	private ViewPager guidance;
	// 小圆点容器
	@ViewInject(R.id.ll_page_point)
	private LinearLayout point;

	private List<View> pages = new ArrayList<View>();
	/**
	 * Same length and order as pages, so dot i stands for page i.
	 */
	private ImageView[] points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance);
		// Must follow setContentView, so the annotated fields are found in the layout just set.
		ViewUtils.inject(this);

		int[] layouts = { R.layout.guidance_one, R.layout.guidance_two, R.layout.guidance_three };
		points = new ImageView[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			pages.add(getLayoutInflater().inflate(layouts[i], null));
			points[i] = new ImageView(this);
			points[i].setLayoutParams(new LayoutParams(OtherUtils.dip2px(this, 14), OtherUtils.dip2px(this, 8)));
			// Only the first dot starts selected, matching the pager's opening page 0.
			points[i].setBackgroundResource(i == 0 ? R.drawable.page_point_selected : R.drawable.page_point_unselected);
			point.addView(points[i]);
		}
		// 最后一页进入登陆
		pages.get(layouts.length - 1).findViewById(R.id.iv_go_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 引导已看过，下次不再进入
				getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
				startActivity(new Intent(GuidanceActivity.this, PhoneLoginActivity.class));
				finish();
			}
		});
		guidance.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is used every time a position is shown. It is added here
				// and removed in destroyItem, so a page keeps its state when revisited.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guidance.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < points.length; i++) {
			// Repaints every dot, which clears the previous selection without tracking it.
			points[i].setBackgroundResource(i == position ? R.drawable.page_point_selected : R.drawable.page_point_unselected);
		}
	}

	/**
	 * Required by the listener interface; nothing needs to happen while scrolling.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
