/*
 * Gson model for the inner live-weather object; only its temp string is read.
 */
package com.eltelin.lockmarket.weather;

import com.google.gson.annotations.Expose;

/**
 * 实时天气中的当前温度
 */
public class SimpleTempInfo {
	@Expose
	private String temp;

	public String getTemp() {
		return temp;
	}
}
