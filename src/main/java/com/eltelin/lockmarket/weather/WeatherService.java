/*
 * Drives one weather refresh from location fix to stored values. getWeatherInfo prepares city.db
 * and starts locating, and the location callback resolves the city through CityDB and calls
 * updateWeather. updateWeather starts a worker thread that fetches two JSON documents and writes
 * code, condition, temp, current_temp and finally update_time into the provider. The forecast JSON
 * must be parsed before the current-temperature JSON, because the second step attaches its result
 * to the bean made by the first. A receiver registered in onStart can rerun the whole sequence.
 */
package com.eltelin.lockmarket.weather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.LocationClientOption;
import com.google.gson.JsonSyntaxException;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Started service that gets a location fix, looks the city up in the local city.db, and fetches
 * weather over HTTP on a worker thread. Each value is written into ElteLinWeatherProvider as it
 * arrives. The paths through the fetch end in stopSelf.
 */
@SuppressWarnings("deprecation")
public class WeatherService extends Service {
	
	/**
	 * Both endpoints are completed as prefix + City number + ".html" and passed through
	 * ServerAddress.resolve.
	 */
	private final String WEATHER_DATA_URL = "http://www.weather.com.cn/data/cityinfo/";
	private final String WEATHER_SIMPLE_URL = "http://www.weather.com.cn/data/sk/";

	/**
	 * Replaced by each forecast parse on the worker thread, then read by parseSimpleTempInfo and
	 * by the update_time check.
	 */
	private SimpleWeatherInfo mCurSimpleWeatherinfo;//获取到的天气信息
	private SimpleTempInfo mCurSimpleTemp;
	/**
	 * Rebuilt on each getWeatherInfo call, with fields lacking Expose excluded.
	 */
	private com.google.gson.Gson mGson;
	/**
	 * Set in the location callback; null when CityDB finds no match, and updateWeather then stops
	 * the service.
	 */
	private City mCurCity;
	private com.baidu.location.LocationClient mLocationClient;
	private CityDB mCityDB;
    /**
     * Guards against registering the listener twice when getWeatherInfo runs again; cleared in
     * onDestroy.
     */
    private boolean locationListenerRegistered = false;//是否已注册
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Logger.debug("weatherlog", "-------onCreate-----");
		getWeatherInfo(this);
	}

	/**
	 * Runs again on each update broadcast and on network changes. The client is therefore created
	 * only once, and locationListenerRegistered keeps the listener from being registered twice.
	 */
	private void getWeatherInfo(Context context) {
		// The client is kept across refreshes so each rerun reuses the one listener registration.
		if(mLocationClient==null){
			mLocationClient = new com.baidu.location.LocationClient(context.getApplicationContext(), getLocationClientOption());
		}
        if (!locationListenerRegistered) {
        	// 注册监听
        	mLocationClient.registerLocationListener(mLocationListener);
        	locationListenerRegistered = true;
		}
        mGson = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create(); 
        File cityDbFile = new File(context.getFilesDir(), "city.db");
        // The copy happens only while the file is absent; CityDB deletes it after a query error,
        // so the next run restores it.
        if (!cityDbFile.exists()) {
			try {
				InputStream is = context.getAssets().open("city.db");
				FileOutputStream fos = context.openFileOutput("city.db", Context.MODE_PRIVATE);
				// Streams the asset in 1024-byte chunks until read returns -1.
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.debug("weatherlog", "copy data erro +" + e.toString());
			}
		}
        // Without a network the service stops here, since the rest of the refresh starts from the
        // location callback.
        if(NetworkState.getNetworkState(context) != NetworkState.NETWORK_NONE){
        	// 发送定位请求
            mLocationClient.start();
            // A location request is sent only if start actually put the client into the started
            // state.
            if(mLocationClient.isStarted()){	//	是否处于定位状态
            	mLocationClient.requestLocation();
            }
             
        }else{
        	Logger.debug("weatherlog", "WeatherService have no net");
        	stopSelf();
        }
	}
	
	/**
	 * Writes the city code before any HTTP call, so the code is stored even if both fetches fail.
	 */
	private void getSimpleWeatherInfo(Context context,City city) {
		String weatherUrl = ServerAddress.resolve(WEATHER_DATA_URL + mCurCity.getNumber() + ".html");
		String weathertempUrl = ServerAddress.resolve(WEATHER_SIMPLE_URL + mCurCity.getNumber() + ".html");
		String cityCode = mCurCity.getNumber();
		try {
			ContentResolver contentResolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			if (!TextUtils.isEmpty(cityCode)) {
				values.put("code",cityCode);
			}
			contentResolver.update(ElteLinWeatherProvider.CONTENT_URI, values, null, null);
		} catch (Exception e) {
			String errorLog = "yunlanweatherProvider update failed! "
					+ e.getMessage();
			Log.e("weatherlog", errorLog);
		}
		
		// The two helpers fail differently: connServerForResult returns "" and getWebContent
		// returns null, and both count as empty to the parse methods.
		String weatherResult1 = connServerForResult(weatherUrl);
		String weatherResult2 = getWebContent(weathertempUrl, context);
		Logger.info("weatherlog", "weatherResult1" + weatherResult1 + " weatherResult2" + weatherResult2);
		// Must run first; parseSimpleTempInfo returns early if mCurSimpleWeatherinfo was never
		// set.
		parseSimpleWeatherInfo(weatherResult1,context);
		parseSimpleTempInfo(weatherResult2,context);
	}
	
	private void parseSimpleTempInfo(String result,Context context) {
		Logger.debug("weatherlog", "-------parseSimpleTempInfo------result=" + result);
		if (mCurSimpleWeatherinfo == null) {
			Logger.error("weatherlog", "-------parseSimpleTempInfo------mCurSimpleWeatherinfo==null");
			return;
		}
		// A response is used only if it is non-empty and does not contain the server's not-found
		// page text.
		if (!TextUtils.isEmpty(result) && !result.contains("页面没有找到")) {
			try {
				SimpleTemp tempbean = mGson.fromJson(result, SimpleTemp.class);
				// Kept in a field as well as attached to the forecast bean, so isWeatherDataEmpty
				// can see it.
				mCurSimpleTemp = tempbean.getTempInfo();
				if (mCurSimpleTemp != null) {
					mCurSimpleWeatherinfo.setCurrentTemp(mCurSimpleTemp);
				}
				String temp = mCurSimpleTemp != null ? mCurSimpleTemp.getTemp() : null;
				// current_temp is written only when the reading has a non-empty temp value.
				if (!TextUtils.isEmpty(temp)) {
					try {
						ContentResolver contentResolver = context
								.getContentResolver();
						ContentValues values = new ContentValues();
						if (!TextUtils.isEmpty(temp)) {
							values.put("current_temp", temp);
						}
						contentResolver.update(ElteLinWeatherProvider.CONTENT_URI, values,
								null, null);
					} catch (Exception e) {
						String errorLog = "yunlanweatherProvider update failed! "
								+ e.getMessage();
						Log.e("weatherlog", errorLog);
					}
				}

			} catch (JsonSyntaxException e) {
				Logger.error("weatherlog", "JsonSyntaxException------" + e.getMessage());
				return;
			}
			Logger.info("weatherlog", "-------parseSimpleTempInfo----end--");
		} else {
			// An unusable response stops the service, and the worker thread still calls stopSelf
			// when the fetch returns.
			stopSelf();
			Logger.debug("weatherlog", "获取的数据有异常");
		}
	}
	
	private void parseSimpleWeatherInfo(String result,Context context) {
		Logger.info("weatherlog", "-------parseSimpleWeatherInfo------");
		if (!TextUtils.isEmpty(result) && !result.contains("页面没有找到") ) {
			try {
				SimpleWeather weatherbean = mGson.fromJson(result, SimpleWeather.class);
				// A JsonSyntaxException skips this assignment, so a bean from an earlier run stays
				// in place.
				mCurSimpleWeatherinfo = weatherbean.getWeatherinfo();
				Logger.debug("weatherlog", "mCurSimpleWeatherinfo=" + mCurSimpleWeatherinfo);
				if (mCurSimpleWeatherinfo == null) {
					Logger.error("weatherlog", "-------parseSimpleWeatherInfo------mCurSimpleWeatherinfo==null");
					return;
				}
				// condition and temp are written in separate updates so that one failing leaves
				// the other stored.
				String weather = mCurSimpleWeatherinfo.getWeather();
				try {
					ContentResolver contentResolver = context
							.getContentResolver();
					ContentValues values = new ContentValues();
					if (!TextUtils.isEmpty(weather)) {
						values.put("condition", weather);
					}
					contentResolver.update(ElteLinWeatherProvider.CONTENT_URI, values,
							null, null);
				} catch (Exception e) {
					String errorLog = "yunlanweatherProvider update failed! "
							+ e.getMessage();
					Log.e("weatherlog", errorLog);
				}

				try {
					// getTemp can throw on a malformed range; the catch below logs it and
					// condition is already saved.
					String temp = mCurSimpleWeatherinfo.getTemp();
					ContentResolver contentResolver = context
							.getContentResolver();
					ContentValues values = new ContentValues();
					if (!TextUtils.isEmpty(temp)) {
						values.put("temp", temp);
					}
					contentResolver.update(ElteLinWeatherProvider.CONTENT_URI, values,
							null, null);
				} catch (Exception e) {
					String errorLog = "yunlanweatherProvider update failed! "
							+ e.getMessage();
					Log.e("weatherlog", errorLog);
				}
				
			} catch (JsonSyntaxException e) {
				Logger.error("weatherlog", "JsonSyntaxException------" + e.getMessage()); 
			} 
		}else {
			stopSelf();
			Logger.debug("weatherlog", "获取的数据有异常");
		}
	}
	
	/**
	 * 通过城市id向服务器发送请求获得城市天气
	 */
	private void updateWeather() {
		// Rechecks the network because the location fix arrives asynchronously after the check in
		// getWeatherInfo.
		if (NetworkState.getNetworkState(this) == NetworkState.NETWORK_NONE || mCurCity==null) {
			stopSelf();
			Logger.debug("weatherlog", "updateWeather------mCity == null || NetUtil.NETWORN_NONE ");
			return;
		}
		// Network I/O runs on this thread instead of the callback thread.
		Thread weatherThread = new Thread() {
			@Override
			public void run() {
				super.run();
				getSimpleWeatherInfo(WeatherService.this,mCurCity );
				// update_time is written only when every forecast field and the current
				// temperature are present, so a partial fetch leaves the previous timestamp.
				if (mCurSimpleWeatherinfo != null
						&& !mCurSimpleWeatherinfo.isWeatherDataEmpty()) {
					// 成功从服务器获得天气，记录天气获得时的时间
					Context context = WeatherService.this;
					// Milliseconds since the epoch, as a decimal string.
					String updateTime = Long.toString(System.currentTimeMillis());
					try {
						ContentResolver contentResolver = context.getContentResolver();
						ContentValues values = new ContentValues();
						if (!TextUtils.isEmpty(updateTime)) {
							values.put("update_time", updateTime);
						}
						contentResolver.update(ElteLinWeatherProvider.CONTENT_URI, values, null, null);
					} catch (Exception e) {
						String errorLog = "yunlanweatherProvider update failed! "
								+ e.getMessage();
						Log.e("weatherlog", errorLog);
					}
					Logger.debug("weatherlog", "Long.toString(System.currentTimeMillis())" + Long.toString(System.currentTimeMillis()));
				}
				// Whatever the fetch result, the service stops once this thread finishes.
				stopSelf();
				Thread.currentThread().interrupt();
			};
		};
		weatherThread.start();
	}
	
	/** 
	 * 向服务器端发送数据，参数写入url中，发送get请求
	 *
	 * @param url
	 */
	private String connServerForResult(String url) {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		// Returned unchanged when there is no network, the status is not 200, the body is absent,
		// or an exception is caught.
		String strResult = "";
		//检测系统是否有网络
		if (NetworkState.getNetworkState(this) != NetworkState.NETWORK_NONE) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResp = httpClient.execute(httpGet);
				if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResp.getEntity();
					if(entity!=null){
						strResult = EntityUtils.toString(entity, "utf-8");
						// Trimmed so surrounding whitespace cannot affect the emptiness checks in
						// the parse methods.
						strResult = strResult.trim();
					}
				} 
				Logger.debug("weatherlog", "-------connServerForResult------strResult="+strResult);
			} catch (Exception e) {
				Logger.error("weatherlog", "-------connServerForResult------err="+e.getMessage());
			}
		}
		return strResult;
	}
	
	/**
	 * 从目标URL网站内容
	 * @param url	目标地址
	 * @param context	上下文
	 * @return	获取网站的内容
	 */
	private String getWebContent(String url, Context context){
		String webContent = null;
		Logger.debug("weatherlog", "-------getWebContent------url="+url);
		HttpGet request = new HttpGet(url);
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = httpClient.execute(request);
			//检查返回的状态是否为 HttpStatus.SC_OK
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// Decoded without an explicit charset, unlike connServerForResult, which forces
				// UTF-8.
				webContent = EntityUtils.toString(entity);//得到返回的字符串
				Logger.debug("weatherlog", "-------getWebContent------content="+webContent);
			} else {
				Logger.debug("weatherlog", "-------getWebContent------网络访问失败，请检查您机器的联网设备");
			}
		}catch (Exception e) {
			e.printStackTrace();
			Logger.error("weatherlog", "-------getWebContent------Exception="+e.getMessage());
			// Returns null on error; the finally block still shuts the connection manager down
			// first.
			return null;
		}finally{
			// 关闭连接管理器并释放资源
			httpClient.getConnectionManager().shutdown(); 
		}
		return webContent;
	}
	

	@Override
	public void onDestroy() {
		Logger.debug("weatherlog", "-------onDestroy-----");
		// The listener is unregistered only if it was registered, matching the flag kept in
		// getWeatherInfo.
		if(locationListenerRegistered){
	    	mLocationClient.unRegisterLocationListener(mLocationListener);
	    	locationListenerRegistered = false;
	    }
	    unregisterReceiver(mUpdateReceiver);
	    mUpdateReceiver = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug("weatherlog", "-------onStart-----");
		IntentFilter filter = new IntentFilter();
		// Both actions share one receiver; onReceive tells them apart by action string.
		filter.addAction("ELTELIN_UPDATE_DATA");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    // Registered on each start. ELTELIN_UPDATE_DATA always refetches, while a connectivity
	    // change refetches only when data is missing or expired.
	    registerReceiver(mUpdateReceiver, filter);
	}
	
	/**
	 * GPS on, full address type so location.getCity is filled, bd09ll coordinates, and caching
	 * disabled so each request asks for a new fix.
	 */
	private LocationClientOption getLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setProdName(getPackageName());//设置程序名称
        option.setCoorType("bd09ll");
        option.disableCache(true);
        return option;
    } 
	
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver(){
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A connectivity change and an explicit update broadcast both rerun getWeatherInfo,
			// but only the explicit one does so unconditionally.
			if (action.equals("ELTELIN_UPDATE_DATA")) {
				// 重新获得天气信息
				Logger.debug("weatherlog", "-------------UPDATE_WEATHER_DATA------");
				WeatherService.this.getWeatherInfo(context);	
			}  else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				Logger.debug("weatherlog", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) WeatherService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		        info = connectivityManager.getActiveNetworkInfo();
		        // A refetch needs an active, available network and stored data that is missing or
		        // expired per WeatherData.
		        if(info != null && info.isAvailable()) {
		        	Logger.debug("weatherlog", "当前网络名称："+info.getTypeName());
		           //network available
		        	//判断数据是否已经获取，超过时限当做已经失效
		    		if (!WeatherData.isDataReady(context) || WeatherData.isExpired(context)) {
		    			getWeatherInfo(context);
		    		}
		        }else{
		        	 Logger.debug("weatherlog", "没有可用网络");
		        }
			} 
		}
	};
	
	com.baidu.location.BDLocationListener mLocationListener = new com.baidu.location.BDLocationListener() {

		@Override
		public void onReceivePoi(com.baidu.location.BDLocation location) {
		}

		@Override
		public void onReceiveLocation(com.baidu.location.BDLocation location) {
				
			// With no city name there is nothing to look up, so the service asks again if still
			// started and then stops.
			if (location == null || TextUtils.isEmpty(location.getCity())) {
				//下次再定位
				Logger.debug("weatherlog", "location == null || location.getcity() is empty");
				if(mLocationClient.isStarted()){	//	是否处于定位状态
			    	mLocationClient.requestLocation();
			    }
				stopSelf();
				return;
			}
			
			// The raw located name is stored as city before the lookup, so it is saved even if
			// city.db has no match.
			String city = location.getCity();
			try {
				ContentResolver contentResolver = getContentResolver();
				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(city)) {
					values.put("city", city);
				}
				contentResolver.update(ElteLinWeatherProvider.CONTENT_URI, values, null, null);
			} catch (Exception e) {
				String errorLog = "yunlanweatherProvider update failed! "
						+ e.getMessage();
				Log.e("weatherlog", errorLog);
			}
			
			// Stopping after one usable fix prevents further callbacks from starting more worker
			// threads.
			mLocationClient.stop();
			if(mCityDB == null){
				 mCityDB = new CityDB(WeatherService.this);
			}
			// findCity tries the name without its 市 or 县 suffix first, then the full name.
			mCurCity = mCityDB.findCity(city);
			// The database is closed right after the single lookup this callback needs.
			mCityDB.closeDatabase();
			Logger.debug("weatherlog", "mCurCity:" + mCurCity);
			updateWeather();
		}
		
	};

}
