/*
 * Holds the latest weather record in static fields that every caller shares. loadData fills them
 * from ElteLinWeatherProvider's content URI. isDataReady reloads the record before checking it.
 * isExpired reads only the cached updateTime, so it is current only after a load.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.eltelin.lockmarket.util.Logger;

/**
 * 天气数据工具，提供读取和判空功能
 */
public final class WeatherData {
	/**
	 * 城市
	 */
	public static String city;
	/**
	 * 城市代码
	 */
	public static String code;
	/**
	 * 天气状况
	 */
	public static String condition;
	/**
	 * 温度
	 */
	public static String temp;
	/**
	 * 当前温度
	 */
	public static String currentTemp;
	/**
	 * pm2.5 质量
	 */
	public static String pm25;
	/**
	 * 更新时间
	 */
	public static String updateTime;
	
	/**
	 * 读取数据并判断天气数据是否充足
	 */
	public static boolean isDataReady(Context context){
		// Reloading first makes the check reflect the provider's current content; currentTemp,
		// pm25 and updateTime are not needed for readiness.
		WeatherData.loadData(context);
		return !TextUtils.isEmpty(city) && !TextUtils.isEmpty(temp)  
					&& !TextUtils.isEmpty(code) && !TextUtils.isEmpty(condition);
	}
	
	/**
	 * 判断数据是否过期，以当前时间减去最后一次更新时间，并按网络类型比较
	 */
	public static boolean isExpired(Context context){
		// -1 stands for no recorded update, so expiredTime becomes now plus one millisecond and
		// exceeds both limits below.
		long lastUpdate = -1;
		String lastUpdateTime = WeatherData.updateTime;
		if(!TextUtils.isEmpty(lastUpdateTime)){
			// updateTime holds epoch milliseconds as text; a non-numeric value makes parseLong
			// throw NumberFormatException.
			lastUpdate = Long.parseLong(lastUpdateTime);
		}
		long expiredTime = System.currentTimeMillis() - lastUpdate;
		Logger.log("mao", "expiredTime = "+expiredTime);
		// Wifi expires after 2 h (7,200,000 ms) and mobile after 3 h (10,800,000 ms).
		// Any other type never counts as expired.
		boolean isExpired = NetworkState.getNetworkType(context)==NetworkState.TYPE_WIFI && expiredTime > 60*60*1000*2
								||NetworkState.getNetworkType(context)==NetworkState.TYPE_MOBILE && expiredTime > 60*60*1000*3;
		return isExpired;
	}
	
	/**
	 * 从数据库中读取天气相关数据
	 */
	public static void loadData(Context context){
		Logger.log("mao", "-------------getWeatherData--------");
		Cursor c = context.getContentResolver().query(ElteLinWeatherProvider.CONTENT_URI,
										null, null, null, null);
		if (c != null) {
			// Each row overwrites the fields, so the last row wins; with no rows or a null cursor
			// the previous values stay.
			while (c.moveToNext()) {				
				city = c.getString(c.getColumnIndex("city"));
				code = c.getString(c.getColumnIndex("code"));
				condition = c.getString(c.getColumnIndex("condition"));
				temp = c.getString(c.getColumnIndex("temp"));
				currentTemp = c.getString(c.getColumnIndex("current_temp"));
				pm25 = c.getString(c.getColumnIndex("pm25"));
				updateTime = c.getString(c.getColumnIndex("update_time"));
			}
			c.close();
		}
		Logger.log("mao", "getWeatherData mCity=" + city + " mCode" + code + " mCondition=" + condition 
				+ " mTemp=" + temp + " mPm25" + pm25 + " mUpdateTime" + updateTime);
	}
}
