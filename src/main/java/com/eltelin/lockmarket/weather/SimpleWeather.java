/*
 * Gson model for the outer city-weather JSON object, holding its weatherinfo object.
 */
package com.eltelin.lockmarket.weather;

import com.google.gson.annotations.Expose;

/**
 * 城市天气信息（cityinfo）返回的json外层
 */
public class SimpleWeather {
	@Expose
	private SimpleWeatherInfo weatherinfo;

	public SimpleWeatherInfo getWeatherinfo() {
		return weatherinfo;
	}
}
