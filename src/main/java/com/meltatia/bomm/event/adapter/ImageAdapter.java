/*
 * Feeds a ViewPager one inflated page per image URL and loads each URL into its page's ImageView
 * through the shared ImageCache loader and options. Pages are built when the pager asks and
 * removed when it destroys them. The page view itself serves as the key object.
 */
package com.meltatia.bomm.event.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.util.ImageCache;

import java.util.List;

/**
 * 活动详情的图片翻页：一页一张图片（image_pager 布局），用 Universal Image Loader 加载。
 */
public class ImageAdapter extends PagerAdapter {

	private List<String> urls;
	private LayoutInflater inflater;

	public ImageAdapter(List<String> urls, Context context) {
		// Kept by reference. After the list changes, notifyDataSetChanged must be called before
		// the pager sees the new count.
		this.urls = urls;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own root view, which instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, so the page can be added explicitly below and returned as
		// its key.
		View page = inflater.inflate(R.layout.image_pager, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.iv_ip_iamge);
		ImageCache.getImageLoader().displayImage(urls.get(position), image, ImageCache.getDisplayImageOptions());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
