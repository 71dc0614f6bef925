/*
 * Gson model for the outer object of the live-weather JSON, holding the inner object from the
 * weatherinfo key.
 */
package com.eltelin.lockmarket.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 实时天气（sk）返回的json外层
 */
public class SimpleTemp {
	@Expose
	@SerializedName("weatherinfo")
	private SimpleTempInfo tempInfo;

	public SimpleTempInfo getTempInfo() {
		return tempInfo;
	}
}
