/*
 * Sets up the library's shared ImageLoader once when the process starts, with an unlimited disk
 * cache in the app's own cache directory; this is the library class, not the app's own
 * com.meltatia.bomm.common.util.ImageLoader.
 */
package com.meltatia.bomm;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 应用入口<br/>
 * 初始化图片加载器，磁盘缓存放在 Bomm/ImageLoader/Cache（设置页统计并清除它）
 */
public class BommApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, "Bomm/ImageLoader/Cache")))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
