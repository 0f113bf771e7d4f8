package com.meltatia.bomm.common.util;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.meltatia.bomm.common.http.HandlerCommand;

/**
 * Runs continuous, high-accuracy location updates through the AMap client, stores each fix in the
 * static latitude and longitude fields, and notifies the caller's Handler. start creates the
 * client and its options only when they are absent, so later calls reuse them. destroy releases
 * them so that the next start builds new ones.
 */
public class MapUtil {
	/**
	 * Both fields stay 0.0 until the first non-null fix arrives, and readers get the most recent
	 * fix.
	 */
	public static double latitude ;
	public static double longitude ;
	
	private static AMapLocationClient locationClient = null;
	private static AMapLocationClientOption locationOption = null;
	
	/**
	 * 开始定位
	 * @param context
	 * @param handler
	 */
	public static void start(final Context context, final Handler handler) {
		//创建定位客户端和定位参数
		if (locationClient == null) {
			// The client keeps the context from the first call. Later calls reuse that client and
			// ignore their own context.
			locationClient = new AMapLocationClient(context);
		}
		if (locationOption == null) {
			locationOption = new AMapLocationClientOption();
        }
		//设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置持续定位
		locationOption.setOnceLocation(false);
		//设置是否允许模拟位置
		locationOption.setMockEnable(false);
		//设置是否返回地址信息
		locationOption.setNeedAddress(false);
		//设置请求频率
		locationOption.setInterval(1000);
		//给定位客户端设置好参数
		locationClient.setLocationOption(locationOption);
		//启动定位 
		locationClient.startLocation();
		//设置回调
		locationClient.setLocationListener(new AMapLocationListener() {
			 @Override
			 public void onLocationChanged(AMapLocation aLocation) {
			     // Fixes keep arriving, since setOnceLocation is false and the interval is 1000
			     // ms. Each non-null fix overwrites the static coordinates and sends
			     // HandlerCommand.MSG_2.
			     if (aLocation != null) {
			    	 // A null location is skipped, so the previous coordinates remain and no
			    	 // message is sent.
			    	 latitude = aLocation.getLatitude();
			    	 longitude = aLocation.getLongitude();
			    	 
			    	 handler.sendEmptyMessage(HandlerCommand.MSG_2);
			     }
			 }
		});
	}
	
	public static void destroy() {
		//销毁定位客户端，同时销毁本地定位服务 
		if (locationClient != null) {
			// onDestroy shuts the client down. Nulling both fields makes the next start create a
			// new client and new options instead of reusing the destroyed ones.
			locationClient.onDestroy();
			
			locationClient = null;
			locationOption = null;
		}
	}
}
