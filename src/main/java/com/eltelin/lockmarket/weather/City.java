/*
 * Holds one city record: province, city name, weather station code and three pinyin forms. Only
 * the station code is exposed through a getter, and toString prints all six fields.
 */
package com.eltelin.lockmarket.weather;

/**
 * 城市信息，对应city.db中city表的一行
 */
public class City {
	private String province;//省份
	private String city;//城市名
	private String number;//天气站点代码
	private String firstpy;//首字母
	private String allpy;//全拼
	private String allfirstpy;//拼音首字母

	public City(String province, String city, String number, String firstpy, String allpy, String allfirstpy) {
		this.province = province;
		this.city = city;
		this.number = number;
		this.firstpy = firstpy;
		this.allpy = allpy;
		this.allfirstpy = allfirstpy;
	}

	/**
	 * The station code is the only field with a getter.
	 */
	public String getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return "City [province=" + province + ", city=" + city + ", number=" + number
				+ ", firstpy=" + firstpy + ", allpy=" + allpy + ", allfirstpy=" + allfirstpy + "]";
	}
}
