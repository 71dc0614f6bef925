/*
 * Holds one city's forecast as parsed by a Gson instance that skips non-Expose fields, so the
 * Expose-marked fields are filled and tempInfo is left alone. WeatherService then attaches the
 * current reading and uses isWeatherDataEmpty to decide whether the fetch fully succeeded.
 */
package com.eltelin.lockmarket.weather;

import android.text.TextUtils;

import com.eltelin.lockmarket.util.Logger;

/**
 * Weather bean filled by Gson from the city info response. The current temperature comes from a
 * second response and is attached through setCurrentTemp.
 */
public class SimpleWeatherInfo {
	@com.google.gson.annotations.Expose
	private String city;
	@com.google.gson.annotations.Expose
	private String cityid;

	@com.google.gson.annotations.Expose
	private String temp1;
	@com.google.gson.annotations.Expose
	private String temp2;
	
	//通过另一个json获得的真实天气数据
	private SimpleTempInfo tempInfo;
	
	@com.google.gson.annotations.Expose
	private String weather;

	
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	
	/**
	 * True if any forecast field, the current-temperature object or its temp value is missing;
	 * WeatherService writes update_time only when this is false.
	 */
	public boolean isWeatherDataEmpty(){
		return TextUtils.isEmpty(city) || TextUtils.isEmpty(cityid) 
				|| TextUtils.isEmpty(temp1) || TextUtils.isEmpty(temp2)
				|| TextUtils.isEmpty(weather) || tempInfo == null || TextUtils.isEmpty(tempInfo.getTemp());
	}
	
	/**
	 * Takes the numeric prefix before "℃" from each bound and orders them low to high: temp1 "25℃"
	 * and temp2 "18℃" give "18°~25°". A non-integer prefix throws NumberFormatException, which the
	 * caller's catch absorbs.
	 */
	public String getTemp() {
		String mTemp1[] = temp1.split("℃");
		String mTemp2[] = temp2.split("℃");
		Logger.debug("weatherlog", "mTemp1：" + mTemp1 + " mTemp2:" + mTemp2);
		if (mTemp1 != null && mTemp2 != null) {
			return (Integer.parseInt(mTemp1[0]) > Integer.parseInt(mTemp2[0])) ? 
					mTemp2[0] + "°~" + mTemp1[0] + "°" :
						mTemp1[0] + "°~" + mTemp2[0] + "°";
		}
		return "";
	}

	

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public SimpleTempInfo getCurrentTemp() {
		return tempInfo;
	}

	public void setCurrentTemp(SimpleTempInfo tempInfo) {
		this.tempInfo = tempInfo;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	@Override
	public String toString() {
		return "SimpleWeatherinfo [city=" + city + ", cityid=" + cityid
				+ ", temp1=" + temp1 + ",temp2=" + temp2+ "weather=" + weather + "]";
	}

	
}
