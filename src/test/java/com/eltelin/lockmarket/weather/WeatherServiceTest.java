package com.eltelin.lockmarket.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.eltelin.standin.StandInServer;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The weather service as the boot receiver starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JdbcSQLiteDatabase.class)
public class WeatherServiceTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(Paths.get("stubs/data"));
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps one test's city from leaking into the next.
		System.clearProperty("location.city");
	}

	/** Starts the service in the named city and waits until it has stopped itself. */
	private Map<String, String> runIn(String city) throws InterruptedException {
		System.setProperty("location.city", city);
		Context context = RuntimeEnvironment.getApplication();
		WeatherService service = Robolectric.buildService(WeatherService.class,
				new Intent(context, WeatherService.class)).create().startCommand(0, 1).get();
		// Runs the work the service posted to the main looper before polling begins.
		shadowOf(Looper.getMainLooper()).idle();
		// Polls up to 200 times at 50 ms each, so a service that has not stopped itself within
		// about 10 seconds fails the next assertion.
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue("service stopped itself", shadowOf(service).isStoppedBySelf());
		Map<String, String> row = new HashMap<String, String>();
		Cursor c = context.getContentResolver().query(ElteLinWeatherProvider.CONTENT_URI, null, null, null, null);
		// Every row is read into one map, so if there are several rows the last row's value wins
		// for each column name.
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.put(c.getColumnName(i), c.getString(i));
			}
		}
		c.close();
		return row;
	}

	@Test
	public void storesTheLocatedCitysWeather() throws Exception {
		Map<String, String> row = runIn("杭州市");
		assertEquals("杭州市", row.get("city"));
		assertEquals("101210101", row.get("code"));
		assertEquals("阴转多云", row.get("condition"));
		assertEquals("12°~21°", row.get("temp"));
		assertEquals("18", row.get("current_temp"));
		assertNotNull(row.get("update_time"));
		assertTrue(WeatherData.isDataReady(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void unknownCityStoresNoWeather() throws Exception {
		Map<String, String> row = runIn("拉萨市");
		assertEquals("拉萨市", row.get("city"));
		assertNull(row.get("code"));
		assertNull(row.get("condition"));
		assertNull(row.get("update_time"));
	}

	@Test
	public void serverErrorStoresNoWeather() throws Exception {
		Map<String, String> row = runIn("广州");
		assertEquals("101280101", row.get("code"));
		assertNull(row.get("condition"));
		assertNull(row.get("temp"));
		assertNull(row.get("update_time"));
	}

	/** A current-temperature reply without weatherinfo keeps the day's weather, not marked fresh. */
	@Test
	public void currentTempReplyWithoutInfoKeepsDayWeather() throws Exception {
		Map<String, String> row = runIn("深圳市");
		assertEquals("晴", row.get("condition"));
		assertEquals("19°~26°", row.get("temp"));
		assertNull(row.get("current_temp"));
		assertNull(row.get("update_time"));
	}

	/** A day's reply without temp2 keeps its condition, stores no range, and the service stops. */
	@Test
	public void dayReplyWithoutTemp2KeepsTheCondition() throws Exception {
		Map<String, String> row = runIn("天津");
		assertEquals("晴", row.get("condition"));
		assertNull(row.get("temp"));
		assertNull(row.get("update_time"));
	}
}
