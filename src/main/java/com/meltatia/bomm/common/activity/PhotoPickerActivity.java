/*
 * Lets the user pick a gallery photo or take a new one, then crops it or passes it on for
 * publishing. onCreate builds the title bar, injects views, recreates the static lists, and reads
 * mode, camera and limit from the intent. If external storage is present, it loads photos by
 * folder on a background task that fills the grid. A tapped photo, or a camera shot in single
 * mode, goes to the system crop screen, which writes to mTmpFile; the crop result returns that
 * path to the caller under "path". In multi mode a camera shot is added to mSelectList and
 * EditReleaseActivity opens.
 */
package com.meltatia.bomm.common.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.PhotoAdapter;
import com.meltatia.bomm.common.pojo.Photo;
import com.meltatia.bomm.common.pojo.PhotoFloder;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.common.util.PhotoUtils;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.event.activity.EditReleaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoPickerActivity extends BaseActivity implements PhotoAdapter.PhotoClickCallBack {
	public static final String EXTRA_SELECT_MODE = "select_mode";
	public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
	public static final String EXTRA_MAX_MUN = "max_num";
	public static final int DEFAULT_NUM = 9;
	/**
	 * Static, so it outlives this instance; onCreate recreates it empty, and the count shown in
	 * mPhotoNumTV is always read from it.
	 */
	public static ArrayList<String> mSelectList;
	public static ArrayList<String> release;

	/** 请求相机code **/
	public static final int REQUEST_CAMERA = 1;
	/** 裁剪图片code **/
	public static final int REQUEST_CROP_IMAGE = 0;
	/** 单选 **/
	public static final int MODE_SINGLE = 0;
	/** 多选 **/
	public static final int MODE_MULTI = 1;

	@ViewInject(R.id.rl_back)
	private RelativeLayout back;
	@ViewInject(R.id.gv_photo_picker_show_image)
	private GridView mGridView;
	private Button mCommitBtn;

	
	private ProgressDialog mProgressDialog;
	/**
	 * Written by doInBackground on a worker thread and read only after onPostExecute on the UI
	 * thread.
	 */
	private Map<String, PhotoFloder> mFloderMap;
	private List<Photo> mPhotoLists = new ArrayList<Photo>();
	private PhotoAdapter mPhotoAdapter;
	private int mMaxNum;
	private boolean mIsShowCamera = false;
	private int mSelectMode = MODE_SINGLE;

	private TextView mPhotoNameTV;
	private TextView mPhotoNumTV;

	/**
	 * Shared by the camera, the crop request and onActivityResult: whichever request is in flight
	 * writes into the file created last.
	 */
	private File mTmpFile;

	// 图片Item单击事件
	@SuppressLint("InlinedApi")
	@OnItemClick(R.id.gv_photo_picker_show_image)
	public void onGridViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// With the camera tile on, grid position 0 is the camera rather than a photo.
		if (mPhotoAdapter.isShowCamera() && position == 0) {
			// 如果显示照相机，则第一个Grid显示为照相机；多选已选满时不再拍照
			if (mSelectMode == MODE_MULTI && mSelectList.size() >= mMaxNum) {
				ToastUtils.show(this, getString(R.string.msg_maxi_capacity, mMaxNum));
			} else {
				showCamera();
			}
		} else {
			// The crop output goes to this file, and onActivityResult reads its path back. With the
			// camera tile shown, photos start at grid position 1.
			mTmpFile = OtherUtils.createFile(this);
			startPhotoZoom(Uri.fromFile(new File(mPhotoLists.get(
					mPhotoAdapter.isShowCamera() ? position - 1 : position).getPath())));
		}
	}

	// select按钮单击事件
	@SuppressLint("InlinedApi")
	@OnClick(R.id.btn_photo_picker_next)
	public void nextClick(View v) {
		// Tapping next with nothing selected does nothing.
		if (mSelectList != null && mSelectList.size() != 0) {
			goRelease();
		}
	}

	@OnClick(R.id.rl_back)
	public void backClick(View v) {
		finish();
	}

	// 加载所有的图片
	private AsyncTask getPhotosTask = new AsyncTask() {
		@Override
		protected void onPreExecute() {
			// 显示加载进度
			mProgressDialog = ProgressDialog.show(PhotoPickerActivity.this,
					null, "loading...");
		};
		// 按文件夹分类获取图片
		@Override
		protected Object doInBackground(Object[] params) {
			mFloderMap = PhotoUtils.getPhotos(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			getPhotosSuccess();
		};
	};

	// 成功，处理的事件
	private void getPhotosSuccess() {
		// Fills the grid from the folder whose key equals the localized "all photos" string.
		mPhotoLists
				.addAll(mFloderMap.get(getResources().getString(
						R.string.all_photo)).getPhotoList());
		mPhotoAdapter = new PhotoAdapter(getApplicationContext(), mPhotoLists);// 图片选择适配器
		mPhotoAdapter.setIsShowCamera(mIsShowCamera);
		mPhotoAdapter.setSelectMode(mSelectMode);
		mPhotoAdapter.setMaxNum(mMaxNum);
		mPhotoAdapter.setPhotoClickCallBack(this);
		mGridView.setAdapter(mPhotoAdapter);
		// The "all photos" folder goes to index 0 and is marked selected; other folders follow in
		// the map's key order.
		Set<String> keys = mFloderMap.keySet();
		List<PhotoFloder> floders = new ArrayList<PhotoFloder>();
		for (String key : keys) {
			if (getResources().getString(R.string.all_photo).equals(key)) {
				PhotoFloder value = mFloderMap.get(key);
				// 设置当前选中的文件夹为“所有图片”
				value.setIsSelected(true);
				floders.add(0, value);
			} else {
				floders.add(mFloderMap.get(key));
			}
		}
		// Any exception from dismiss is swallowed so the load callback itself never throws.
		try {
			mProgressDialog.dismiss();
		} catch (Exception ignored) {

		}
	}

	// 图片点击回调
	@Override
	public void onPhotoClick() {
		// 设置选择图片的数量
		if (null != mSelectList && mSelectList.size() > 0) {
			// Called back by the adapter after a photo click; an empty or null list shows 0.
			mPhotoNumTV.setText(String.valueOf(mSelectList.size()));
		} else {
			mPhotoNumTV.setText("0");
		}
	}

	// 显示照相机
	private void showCamera() {
		// 跳转到系统照相机
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 设置系统相机拍照后的输出路径
		// 创建临时文件
		mTmpFile = OtherUtils.createFile(this);
		// EXTRA_OUTPUT makes the camera write the image into mTmpFile, so onActivityResult reads
		// the file and not the returned intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mTmpFile));
		startActivityForResult(cameraIntent, REQUEST_CAMERA);
	}

	/**
	 * 相机拍照及裁剪返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Single mode crops the captured file in place, since crop input and output are both
		// mTmpFile; multi mode records the path, updates the count and opens the publish screen.
		if(requestCode == REQUEST_CAMERA){
			if (resultCode == RESULT_OK) {
				// 已经创建文件，可以拿出文件的路径
				if (mSelectMode == MODE_SINGLE) {
					try {
						startPhotoZoom(Uri.fromFile(mTmpFile));
					} catch (Exception e) {
					}
				} else {

					mSelectList.add(mTmpFile.getAbsolutePath());
					mPhotoNumTV.setText(String.valueOf(mSelectList.size()));
					goRelease();
				}
			}
		}else if (requestCode == REQUEST_CROP_IMAGE && null !=data){
			Intent intent = new Intent();
			intent.putExtra("path", mTmpFile.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
		// Runs for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 跳转到发布页面
	private void goRelease() {
		Intent intent = new Intent(PhotoPickerActivity.this,
				EditReleaseActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mSelectMode == MODE_MULTI) {
			// No adapter yet while the photos are loading or without storage.
			if (mPhotoAdapter != null) {
				mPhotoAdapter.notifyDataSetChanged();
			}
			// Redraws the grid and the count from the static mSelectList whenever the activity
			// comes back to the foreground.
			mPhotoNumTV.setText(String.valueOf(mSelectList.size()));

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it sets the content view that ViewUtils.inject reads, and it assigns
		// mPhotoNumTV and mCommitBtn, which initIntentParams uses.
		initTitleBar();
		 ViewUtils.inject(this);

		// Nine empty slots at indexes 0 to 8, the same count as DEFAULT_NUM.
		release = new ArrayList<String>();
		release.add(0, "");
		release.add(1, "");
		release.add(2, "");
		release.add(3, "");
		release.add(4, "");
		release.add(5, "");
		release.add(6, "");
		release.add(7, "");
		release.add(8, "");
		mSelectList = new ArrayList<String>();

		initIntentParams();// 初始化参数

		// 检测SD卡
		if (!OtherUtils.isExternalStorageAvailable()) {
			// Without storage the load task never starts, so mPhotoAdapter stays null.
			ToastUtils.show(PhotoPickerActivity.this,"No SD card!");
		} else {
			// 执行加载图片的操作
			getPhotosTask.execute();
		}
	}

	/**
	 * 获取Intent传递的参数
	 */
	private void initIntentParams() {
		mIsShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		mSelectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
		// With no extra, up to DEFAULT_NUM (9) photos can be chosen in multi mode.
		mMaxNum = getIntent().getIntExtra(EXTRA_MAX_MUN, DEFAULT_NUM);
        //多选的情况显示顶部按钮和选择图片数量的文本
		if (mSelectMode == MODE_MULTI) {
			mPhotoNumTV.setVisibility(View.VISIBLE);
			mCommitBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_photo_picker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.select_photo_titlebar);

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mPhotoNameTV = (TextView) findViewById(R.id.tv_photo_picker_directory);
		mCommitBtn = (Button) findViewById(R.id.btn_photo_picker_next);
		mPhotoNumTV = (TextView) findViewById(R.id.tv_photo_picker_num);
	}

	//剪裁图片
	private void startPhotoZoom(Uri uri){
		// Asks the system crop activity for a 1:1 crop and directs its output to mTmpFile, so a
		// cropped gallery photo is written to a new file and the original is left unchanged.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//开启裁剪
		intent.putExtra("crop", "true");
		//裁剪框比例1:1
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY",1);
		intent.putExtra("output",Uri.fromFile(mTmpFile));
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

}
