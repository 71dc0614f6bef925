/*
 * Keeps a single row of weather data in a private SharedPreferences file and exposes it as a
 * ContentProvider. update and insert write only the given known columns, so other stored values
 * survive. query returns that one row, or no row if nothing was ever stored. delete clears
 * everything. The Uri, selection and sort arguments are ignored by every operation.
 */
package com.eltelin.lockmarket.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * 天气数据提供者，保存唯一一行天气数据（城市、代码、天气状况、温度、当前温度、pm2.5、更新时间）。
 * update即写入该行，只写入所给的列；query返回该行，未写入过时没有行。
 */
public class ElteLinWeatherProvider extends ContentProvider {
	public static final String AUTHORITY = "com.eltelin.unlock.aoteman.independent.weather";
	/** 天气数据的地址（写入和读取） */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/weather");

	private static final String[] COLUMNS = {"city", "code", "condition", "temp", "current_temp", "pm25", "update_time"};
	private static final String PREFS_NAME = "weather";

	/**
	 * Opened on each call; all operations share this one prefs file.
	 */
	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SharedPreferences prefs = prefs();
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// With an empty store the cursor has columns but zero rows, so readers should check
		// moveToFirst.
		if (!prefs.getAll().isEmpty()) {
			Object[] row = new Object[COLUMNS.length];
			for (int i = 0; i < COLUMNS.length; i++) {
				// Columns never written come back as null.
				row[i] = prefs.getString(COLUMNS[i], null);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Null or empty values write nothing and report 0 rows.
		if (values == null || values.size() == 0) {
			return 0;
		}
		SharedPreferences.Editor editor = prefs().edit();
		// Keys that are not in COLUMNS are silently ignored.
		for (String column : COLUMNS) {
			if (values.containsKey(column)) {
				// Values are stored as strings; getAsString converts numbers to their text form.
				editor.putString(column, values.getAsString(column));
			}
		}
		// commit writes synchronously, so a query right after sees the data. Its result is not
		// checked, and 1 is reported regardless.
		editor.commit();
		return 1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert is the same as update and returns the given Uri.
		update(uri, values, null, null);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes every stored column; a later query returns no row.
		prefs().edit().clear().commit();
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.item/vnd." + AUTHORITY;
	}
}
