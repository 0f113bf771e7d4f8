/*
 * Scans the MediaStore image table once and groups the image file paths by parent folder for the
 * picker.
 */
package com.meltatia.bomm.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.pojo.Photo;
import com.meltatia.bomm.common.pojo.PhotoFloder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取手机里的图片
 */
public class PhotoUtils {
	/**
	 * 按文件夹分组取出MediaStore里的所有图片，最新的在前。第一项是"所有图片"（键为R.string.all_photo），
	 * 没有图片时它也在，只是为空；其余文件夹以目录路径为键，按出现顺序排列。
	 */
	public static Map<String, PhotoFloder> getPhotos(Context context) {
		Map<String, PhotoFloder> floderMap = new LinkedHashMap<String, PhotoFloder>();
		// The localised text serves as both the map key and the folder name of the all-photos
		// entry.
		String allPhotosKey = context.getString(R.string.all_photo);
		PhotoFloder allFloder = new PhotoFloder();
		allFloder.setName(allPhotosKey);
		allFloder.setPhotoList(new ArrayList<Photo>());
		floderMap.put(allPhotosKey, allFloder);

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// Without a cursor the result is only the empty all-photos entry.
		if (cursor == null) {
			return floderMap;
		}
		try {
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				File dir = new File(path).getParentFile();
				// Folders are keyed by full path, so two folders with the same name in different
				// places stay apart, while name holds only the last path segment.
				String dirPath = dir.getAbsolutePath();
				PhotoFloder floder = floderMap.get(dirPath);
				if (floder == null) {
					floder = new PhotoFloder();
					floder.setName(dir.getName());
					floder.setPhotoList(new ArrayList<Photo>());
					floderMap.put(dirPath, floder);
				}
				floder.getPhotoList().add(new Photo(path));
				// Each image gets two Photo objects, one in its folder's list and one in the
				// all-photos list.
				allFloder.getPhotoList().add(new Photo(path));
			}
		} finally {
			cursor.close();
		}
		return floderMap;
	}
}
