/*
 * Generic list adapter over the caller's own list. For each row, getView asks ViewHolder for a
 * recycled or newly inflated holder of the single row layout, then passes it and the row's item to
 * the subclass's convert. Because mDatas is shared, whoever changes it must call
 * notifyDataSetChanged for the list to follow.
 */
package com.meltatia.bomm.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的列表适配器：每项用layoutId的布局，子类在convert里绑定数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/** The list itself, not a copy: subclasses and callers change it in place. */
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * 把item的数据绑定到holder的控件上
	 */
	public abstract void convert(ViewHolder holder, T item);
}
