/*
 * Base activity for lock screens. It holds per-screen theme state and two process-wide statics:
 * the most recently created lock activity and a paused flag. onCreate takes the theme resources
 * and package from ResourceUtils and LockerDaemonService and marks itself current. onDestroy calls
 * onDismiss on every registered CloseListener. While the activity is resumed, battery broadcasts
 * are turned into a state string and a level, which are pushed to every PowerView in sliderViews.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.PowerView;

import java.util.ArrayList;

/**
 * 锁屏界面基类：主题资源、主题包名、控件列表、电池控件，以及当前锁屏界面的记录
 */
public class YLBaseLockActivity extends Activity {

	/** 电池状态（StateGroup的state）：充电中、已充满、未充电 */
	public static final String BATTERY_CHARGING = "charging", BATTERY_FULL = "full", BATTERY_NORMAL = "normal";

	private static YLBaseLockActivity currentActivity = null;
	/** 锁屏被来电或闹钟暂停 */
	private static boolean lockPaused = false;

	/** 主题包的资源 */
	public Resources themeResource = null;
	/** 主题包名 */
	public String themePackage = null;
	/** 主题的配置 */
	public ConfigParser themeConfig = null;
	/** 界面中锁屏关闭时需要注销的控件 */
	public ArrayList<CloseListener> lockOptions = new ArrayList<CloseListener>();
	/** 电池控件 */
	public ArrayList<PowerView> sliderViews = new ArrayList<PowerView>();

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// FULL maps to full and CHARGING maps to charging; every other status, including
			// unknown and discharging, maps to normal.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			String state = status == BatteryManager.BATTERY_STATUS_FULL ? BATTERY_FULL
					: status == BatteryManager.BATTERY_STATUS_CHARGING ? BATTERY_CHARGING : BATTERY_NORMAL;
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// When the extras are absent, the scale defaults to 100 and the level to 0, so a
			// missing level reads as an empty battery.
			int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			for (PowerView view : sliderViews) {
				view.refresh(state, level, max);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 守护服务载入的主题
		themeResource = ResourceUtils.themeResources;
		themePackage = LockerDaemonService.currentPackageName;
		currentActivity = this;
		lockPaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last known
		// state at once and the views refresh on every resume.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onPause() {
		// This must stay paired with the register call in onResume, because unregistering a
		// receiver that is not registered throws.
		unregisterReceiver(batteryReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 锁屏关闭，注销界面的控件
		for (CloseListener listener : lockOptions) {
			listener.onDismiss();
		}
		lockOptions.clear();
		// A newer lock activity may already have replaced this one, so the record is cleared only
		// if it still points to this instance.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * @return 当前显示的锁屏界面，没有时为null
	 */
	public static YLBaseLockActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * 锁屏被暂停（来电、闹钟）：不再记录当前界面
	 */
	public static void clearCurrentActivity() {
		// Unlike onDestroy, this clears the record whichever activity it holds. The paused flag
		// stays set until resumeLock or the next onCreate.
		currentActivity = null;
		lockPaused = true;
	}

	public static boolean isLockPaused() {
		return lockPaused;
	}

	/**
	 * 暂停结束，锁屏重新显示
	 */
	public static void resumeLock() {
		lockPaused = false;
	}
}
