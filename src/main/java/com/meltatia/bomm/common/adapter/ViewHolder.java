/*
 * Row holder for CommonAdapter. A new holder inflates the layout and stores itself in the root
 * view's tag, so a recycled convertView gives back the same holder together with its cache of
 * child views found by id. The setters look the child up through that cache and return the holder,
 * so calls can be chained.
 */
package com.meltatia.bomm.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用的ViewHolder：保存在convertView的tag里，按id缓存子控件。
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得ViewHolder：convertView为空时新建，否则复用它tag里的，并更新位置
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// Any convertView passed here must have come from this class, with the same layoutId; the
		// tag is cast without a check.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 当前绑定的位置
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * 通过控件的id获取控件，找过的缓存起来
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found is stored as null, and mViews.get returns null for it again,
			// so the next call searches again.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 为TextView设置文字
	 */
	public ViewHolder setText(int viewId, CharSequence text) {
		// The view with viewId must be a TextView, or the unchecked cast from getView fails here
		// with a ClassCastException.
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 显示（VISIBLE）或隐藏（GONE）控件
	 */
	public ViewHolder setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		// GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId,
			View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public ViewHolder setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}
}
