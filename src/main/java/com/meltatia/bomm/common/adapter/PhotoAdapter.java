/*
 * Feeds the photo picker grid. Cells are squares a third of the screen wide, and an optional
 * camera cell at position 0 shifts every photo index by one. Photo cells are bound through
 * CommonAdapter and ViewHolder, with thumbnails from the app's own ImageLoader decoded near the
 * cell size. In multi-select mode the selection lives in the static
 * PhotoPickerActivity.mSelectList, keyed by file path, so rebinding a cell restores its state;
 * each click updates that list and the cell, then calls the callback.
 */
package com.meltatia.bomm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.pojo.Photo;
import com.meltatia.bomm.common.util.ImageLoader;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.common.util.ToastUtils;

import java.util.List;

/**
 * 选择图片页的网格适配器。显示相机时第一格是相机，之后依次是图片。多选时点图片切换它在
 * PhotoPickerActivity.mSelectList里的选中状态；单选时不处理点击，由网格的item点击处理。
 */
public class PhotoAdapter extends CommonAdapter<Photo> {
	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_PHOTO = 1;
	/** Columns of the picker grid. */
	private static final int COLUMNS = 3;

	private boolean mIsShowCamera = false;
	private int mSelectMode = PhotoPickerActivity.MODE_SINGLE;
	private int mMaxNum = PhotoPickerActivity.DEFAULT_NUM;
	private PhotoClickCallBack mCallBack;
	/** Side of a square cell, in px. */
	private int mWidth;

	public PhotoAdapter(Context context, List<Photo> datas) {
		super(context, datas, R.layout.item_photo_layout);
		// Example: a 1080 px wide screen gives 360 px cells.
		mWidth = OtherUtils.getWidthInPx(context) / COLUMNS;
	}

	public void setIsShowCamera(boolean isShowCamera) {
		this.mIsShowCamera = isShowCamera;
	}

	public boolean isShowCamera() {
		return mIsShowCamera;
	}

	/**
	 * PhotoPickerActivity.MODE_SINGLE or MODE_MULTI
	 */
	public void setSelectMode(int selectMode) {
		this.mSelectMode = selectMode;
	}

	public void setMaxNum(int maxNum) {
		this.mMaxNum = maxNum;
	}

	public void setPhotoClickCallBack(PhotoClickCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public int getCount() {
		// The camera cell is one extra item on top of the photos.
		return mIsShowCamera ? mDatas.size() + 1 : mDatas.size();
	}

	/**
	 * 相机格返回null
	 */
	@Override
	public Photo getItem(int position) {
		if (mIsShowCamera) {
			// Example: with the camera shown, position 3 maps to mDatas index 2.
			return position == 0 ? null : mDatas.get(position - 1);
		}
		return mDatas.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the list recycle camera cells only as camera cells; getView relies
		// on this when it returns a camera convertView unchanged.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mIsShowCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_CAMERA) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_camera_layout, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						mWidth, mWidth));
			}
			return convertView;
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	public void convert(final ViewHolder holder, Photo item) {
		final String path = item.getPath();
		// Set on every bind, because the inflated row's own size is replaced by the square cell
		// size.
		holder.getConvertView().setLayoutParams(
				new AbsListView.LayoutParams(mWidth, mWidth));
		ImageView photo = holder.getView(R.id.siv_photo);
		// The placeholder goes in first so a recycled cell does not keep showing its previous
		// photo while the new one loads.
		photo.setImageResource(R.drawable.ic_picture_loading);
		ImageLoader.getInstance().display(path, photo, mWidth, mWidth);

		// In single mode no checkmark or mask is shown and no click listener is set here.
		if (mSelectMode != PhotoPickerActivity.MODE_MULTI) {
			holder.setVisible(R.id.checkmark, false);
			holder.setVisible(R.id.mask, false);
			return;
		}
		holder.setVisible(R.id.checkmark, true);
		showSelected(holder, PhotoPickerActivity.mSelectList.contains(path));
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> selectList = PhotoPickerActivity.mSelectList;
				if (selectList.contains(path)) {
					selectList.remove(path);
					showSelected(holder, false);
				} else if (selectList.size() >= mMaxNum) {
					ToastUtils.show(mContext, mContext.getString(
							R.string.msg_maxi_capacity, mMaxNum));
					return;
				} else {
					selectList.add(path);
					showSelected(holder, true);
				}
				// Reached only after the selection actually changed.
				if (mCallBack != null) {
					mCallBack.onPhotoClick();
				}
			}
		});
	}

	/**
	 * 选中时显示遮罩，勾选图标切到选中状态
	 */
	private void showSelected(ViewHolder holder, boolean selected) {
		holder.setVisible(R.id.mask, selected);
		holder.getView(R.id.checkmark).setSelected(selected);
	}

	/**
	 * 多选时图片选中状态改变后回调
	 */
	public interface PhotoClickCallBack {
		void onPhotoClick();
	}
}
