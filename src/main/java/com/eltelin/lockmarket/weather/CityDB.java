/*
 * Looks up a city record by name in the app-private city.db SQLite file, which WeatherService
 * copies from assets. The constructor opens the database once, and each findCity call runs up to
 * two single-row queries against the city table. closeDatabase ends that handle, and
 * WeatherService calls it right after each lookup. If a query throws, the file is deleted so the
 * next WeatherService run copies it again.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.eltelin.lockmarket.util.Logger;

import java.io.File;

/**
 * 搜索城市的实现类
 */
public final class CityDB {

    /**
     * Stays null when opening fails, and queryCity then returns null without querying.
     */
    private SQLiteDatabase database = null;
    private Context context = null;

    public CityDB(Context context) {
        this.context = context;
        // Same path that WeatherService.getWeatherInfo fills from the city.db asset.
        String path = context.getFilesDir() + File.separator + "city.db";
        try {
     	   database = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.e("weatherlog", "CityDB.openOrCreateDatabase:"+e.getMessage());
		}
       
    }

    public final void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Returns null for null or empty input, or when neither name form matches a row.
     */
    public final City findCity(String city) {
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        //先找更详细的，如果找不到，再用另一种
        String shortName = null;
        // Only the text before the first "市" or "县" is kept, so "深圳市" is queried first as "深圳" and
        // then, if that misses, as the full "深圳市".
        if (city.contains("市")) {
            shortName = city.split("市")[0];
        } else if (city.contains("县")) {
            shortName = city.split("县")[0];
        } else {
            // 这里先不处理，可以添加镇等
            shortName = city;
        }
        
        City cityBean = queryCity(shortName);
        if (cityBean == null) {
            cityBean = queryCity(city);
        }
        return cityBean;
    }

    /**
     * Builds a City from the first matching row only; further duplicate rows are ignored.
     */
    private City queryCity(String city) {
        if (database == null) {
            return null;
        }
        
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * from city where city=?",
                    new String[]{city});
            if (cursor.moveToFirst()) {
                String province = cursor.getString(cursor.getColumnIndex("province"));
                String cityName = cursor.getString(cursor.getColumnIndex("city"));
                String locationCode = cursor.getString(cursor.getColumnIndex("number"));
                String allpy = cursor.getString(cursor.getColumnIndex("allpy"));
                String allfirstpy = cursor.getString(cursor.getColumnIndex("allfirstpy"));
                String firstpy = cursor.getString(cursor.getColumnIndex("firstpy"));
                City cityBean = new City(province, cityName, locationCode, firstpy, allpy, allfirstpy);
                return cityBean;
            }
        } catch (SQLiteException e) {
        	// Removing the file makes WeatherService.getWeatherInfo see it as missing and copy a
        	// fresh one from assets.
        	String path= context.getFilesDir() + File.separator + "city.db";
        	File file = new File(path);
			Logger.debug("weatherlog", "openCityDB---path" + path);
			if (file.exists()) {
				file.delete();
			}
			Log.e("weatherlog", "-----------getCityInfo------err:"+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
