/*
 * Turns an event timestamp in milliseconds into a label relative to the time held in
 * BaseHttp.cuttentTime: minutes below an hour, whole hours below a day, and otherwise the event's
 * calendar date.
 */
package com.meltatia.bomm.common.util;

import android.content.Context;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.http.BaseHttp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间的设置
 * 
 * 事件title的时间显示
 */
public class DateUtil {
	/**
	 * Throws NumberFormatException if eventTime or BaseHttp.cuttentTime is null or not a number.
	 */
	public static String getTime(String eventTime, Context context) {
		//当前时间减去事件时间，单位为分钟
		long time = (Long.parseLong(BaseHttp.cuttentTime) - Long.parseLong(eventTime)) / (1000 * 60);
		String distanceTime = "";
		
		// Integer division truncates the gap. For example, a gap of 150000 ms gives 2 minutes.
		if(time < 60) {
			distanceTime =  String.format(context.getResources().getString(R.string.minute_before), time);
		} else if(time < 60 * 24) {
			// For example, 135 minutes shows as 2 hours, because time / 60 drops the remainder.
			distanceTime = String.format(context.getResources().getString(R.string.hour_before), time / 60);
		} else {
			Date d = new Date();
			d.setTime(Long.parseLong(eventTime));
			
			// SimpleDateFormat uses the device's default time zone, so the same timestamp can
			// print as a different day on another device.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			distanceTime = format.format(d);
		}
		
		return distanceTime;
	}
}
