/*
 * Hands out the Universal Image Loader singleton, and display options that show one colour
 * placeholder while loading, for an empty URI and on failure, with caching in memory and on disk.
 */
package com.meltatia.bomm.common.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltatia.bomm.R;

/**
 * 缓存加载图片
 */
public class ImageCache {
	private static ImageLoader imageLoader;
	
	private static DisplayImageOptions options;
	
	public static ImageLoader getImageLoader(){
		imageLoader  = ImageLoader.getInstance();
		return imageLoader;
	}
	
	/**
	 * Builds a new options object on every call and overwrites the static field, so each caller
	 * gets its own instance.
	 */
	public static DisplayImageOptions getDisplayImageOptions(){
		//设置图片的缓存等配置信息
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.percent_thirty_black) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.color.percent_thirty_black)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.color.percent_thirty_black) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.build();//创建配置过得DisplayImageOption对象
		
		return options;
	}

}
