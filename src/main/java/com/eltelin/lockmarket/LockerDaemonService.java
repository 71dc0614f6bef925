/*
 * Runs a long-lived service that replaces the system keyguard with a themed lock screen activity.
 * onCreate disables the keyguard and registers a receiver for screen off and on, device policy
 * changes and the app's own actions. That receiver, and onStartCommand after boot, call
 * startLockActivityWhenScreenOff. It does nothing during a call, sends two specific packages to
 * their own activities, and otherwise loads and caches theme resources before launching
 * YLLockScreenActivity. The static fields currentPackageName, lockTheme and lockResources persist
 * between calls, so a theme is reloaded only when the chosen package changes.
 */
package com.eltelin.lockmarket;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eltelin.lockmarket.util.LockManager;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.unlock.aoteman.independent.Manifest;

public class LockerDaemonService extends Service {

	/**
	 * Parsed configuration of the loaded theme; while it is null, startLockActivityWhenScreenOff
	 * returns without launching anything.
	 */
	public static ConfigParser lockTheme = null;
	private final String logTag = LockerDaemonService.class.getSimpleName();
	/** 已载入主题的包名（载入失败时为本应用自己的包） */
	public static String currentPackageName = "";
	/** 已载入主题的资源：预览会改写ResourceUtils.themeResources，显示锁屏前恢复 */
	public static Resources lockResources = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(logTag, "tao----------------------------service onCreate");

		// Computed once per service creation; stays 0 if the reflective lookup fails.
		ResourceUtils.statusBarHeight = getStatusBarHeight();
		startForeground(0, new Notification());

		// 应用自己的广播action：新进程里静态包名还没有设置
		ResourceUtils.packageName = getPackageName();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
		if (ResourceUtils.packageName != null) {
			// The app's own package name doubles as a custom action, and receiving it triggers the
			// same lock launch as screen-off.
			filter.addAction(ResourceUtils.packageName);
		}
		filter.addAction("android.app.action.GET_EXTERNAL_PACKAGENAME");
		filter.addAction(Intent.ACTION_SCREEN_ON);

		// Highest priority so that this receiver is among the first to get ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
		// 只收系统和与本应用签名相同的应用发来的广播（选择主题的广播带着要加载的包名）
		registerReceiver(this.screenReceiver, filter, Manifest.permission.LOCKER, null);
		LockManager.getInstance(this).disableKeyguard(false);
	}

	@Override
	public void onDestroy() {
		Logger.info(logTag, "tao----------------------------service onDestroy");
		super.onDestroy();
		// Unregistered before the restart below, because the new instance registers again in its
		// own onCreate.
		unregisterReceiver(this.screenReceiver);
		LockManager.getInstance(this).reenableKeyguard(false);
		// Starts a fresh instance, so the receiver and the disabled keyguard come back after the
		// service is destroyed.
		startService(new Intent(this, LockerDaemonService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(logTag, "tao----------------------------service onStartCommand");
		// The intent is null when the system re-creates this START_STICKY service after killing
		// it.
		if (intent != null) {
			// Boot is signalled through an "action" extra, not the intent's action, and the lock
			// screen is shown only if locking is enabled.
			String action = intent.getStringExtra("action");
			if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)
					&& LockConfig.isLockEnabled(this)) {
				LockManager.getInstance(getApplicationContext()).disableKeyguard(true);
				try {
					startLockActivityWhenScreenOff(getApplicationContext(),
							ResourceUtils.getLockPackage(this));
				} catch (Exception ex) {
					Logger.error(logTag, "tao----startLockActivityWhenScreenOff:" + ex.getMessage());
				}
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(logTag, "tao----------------------------service onBind");
		return null;
	}

	@Override
	public void onLowMemory() {
		Logger.info(logTag, "tao----------------------------service onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Logger.info(logTag, "tao----------------------------service onTrimMemory + " + level);
		super.onTrimMemory(level);
	}

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(logTag, "tao---------------------------- action:" + action);
			boolean lockEnabled = LockConfig.isLockEnabled(LockerDaemonService.this);
			// A package name left in this system setting takes precedence over the saved one. It
			// is saved, enables locking, and the setting is cleared so it is applied only once.
			String packageName = Settings.System.getString(getContentResolver(), "eltelin_package_name");
			if (!TextUtils.isEmpty(packageName)) {
				ResourceUtils.saveLockPackage(context, packageName);
				LockConfig.setLockEnabled(context, true);
				Settings.System.putString(getContentResolver(), "eltelin_package_name", null);
				lockEnabled = true;
			} else {
				packageName = ResourceUtils.getLockPackage(context);
			}
			// With locking disabled, the keyguard is restored and the action is otherwise ignored.
			if (!lockEnabled) {
				LockManager.getInstance(context).reenableKeyguard(true);
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)
					|| action.equals(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED)
					|| action.equals(ResourceUtils.packageName)) {
				try {
					LockManager.getInstance(context).disableKeyguard(true);
					startLockActivityWhenScreenOff(context, packageName);
				} catch (Exception ex) {
					Logger.error(logTag, "tao----startLockActivityWhenScreenOff:" + ex.getMessage());
				}
			} else if (action.equals("android.app.action.GET_EXTERNAL_PACKAGENAME")) {
				// Only records the package; since it differs from currentPackageName, the next
				// screen-off loads it.
				String extraPackage = intent.getStringExtra("packageName");
				Logger.info(logTag, "tao----startLockActivityWhenScreenOff: packageName="
						+ extraPackage);
				if (extraPackage != null && !"".equals(extraPackage)) {
					ResourceUtils.saveLockPackage(context, extraPackage);
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// only when no lock screen activity is currently showing
				if (YLBaseLockActivity.getCurrentActivity() == null) {
					Logger.error(logTag, "tao----startLockActivityWhenScreenOff:ACTION_SCREEN_ON" + "------activity=null "
							+ "unlockEnable=" + lockEnabled);
					try {
						LockManager.getInstance(context).disableKeyguard(true);
						startLockActivityWhenScreenOff(context, packageName);
					} catch (Exception ex) {
						Logger.error(logTag, "tao----startLockActivityWhenScreenOff:ACTION_SCREEN_ON:" + ex.getMessage());
					}
				}
			}
		}
	};
	public static Drawable lockWallpaper;

	private void startLockActivityWhenScreenOff(Context context, String packageName) {
		Logger.info(logTag, "tao----------------------------service startLockActivityWhenScreenOff");

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Ringing or off-hook states return early, so the lock screen never covers a call.
		int state = tm.getCallState();
		if (state != TelephonyManager.CALL_STATE_IDLE)
			return;

		Intent intent = new Intent();
		// These two packages have their own lock activity, started directly by component; theme
		// loading is skipped and the cached theme is left untouched.
		if (packageName.equalsIgnoreCase("com.eltelin.unlock.waterlocker")) {
			intent.setComponent(new ComponentName("com.eltelin.unlock.waterlocker",
					"com.eltelin.unlock.waterlocker.LockScreenActivity"));
			intent.setAction("com.eltelin.locker.theme");
			intent.addCategory(Intent.CATEGORY_INFO);
		} else if (packageName.equalsIgnoreCase("com.eltelin.unlock.lightunlock")) {
			intent.setComponent(new ComponentName("com.eltelin.unlock.lightunlock",
					"com.eltelin.unlock.lightunlock.LockScreenActivity"));
			intent.setAction("com.eltelin.locker.theme");
			intent.addCategory(Intent.CATEGORY_INFO);
		} else {
			// Theme loading runs only when the package differs from the cached one; a second
			// screen-off with the same package reuses lockResources and lockTheme.
			if (!currentPackageName.equalsIgnoreCase(packageName)) {
				lockWallpaper = null;
				if (!TextUtils.isEmpty(packageName)) {
					ResourceUtils.themeResources = ResourceUtils.loadThemeResources(getPackageManager(), packageName);
				}
				// An empty name or a failed load falls back to this app's own package.
				if (ResourceUtils.themeResources == null) {
					packageName = ResourceUtils.packageName;
					ResourceUtils.themeResources = ResourceUtils.loadThemeResources(getPackageManager(), packageName);
				}

				// If even the app's own resources fail to load, nothing is launched, and
				// currentPackageName is left unchanged so the next call tries again.
				if (ResourceUtils.themeResources == null)
					return;
				LockerDaemonService.lockTheme = ResourceUtils.parseTheme(ResourceUtils.themeResources, this);
				// Example: a theme package whose resources load but whose parse returns null is
				// replaced by the app's own theme. If that parse is also null, currentPackageName
				// still records the package, so every later call stops at the null check below
				// until the package changes.
				if (lockTheme == null && !packageName.equals(ResourceUtils.packageName)) {
					// 主题配置载入失败：用本应用自己的主题
					packageName = ResourceUtils.packageName;
					ResourceUtils.themeResources = ResourceUtils.loadThemeResources(getPackageManager(), packageName);
					LockerDaemonService.lockTheme = ResourceUtils.parseTheme(ResourceUtils.themeResources, this);
				}
				lockResources = ResourceUtils.themeResources;
				currentPackageName = packageName;
			}
			if (null == lockTheme) {
				return;
			}
			ResourceUtils.themeResources = lockResources;
			intent.setClass(context, YLLockScreenActivity.class);
		}

		// NEW_TASK is required to start an activity from a service context; excluding it from
		// recents keeps the lock screen out of the recent apps list.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The activity is started by sending a PendingIntent, and a cancelled intent is only
		// logged.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		try {
			pi.send();
		} catch (PendingIntent.CanceledException e) {
			Logger.error(logTag, "PendingIntent  " + e.getMessage());
		}
	}

	// reads the system status bar height through the internal dimen resource
	private static int getStatusBarHeight() {
		int height = 0;
		try {
			// The internal dimen class is read by reflection; the static field's value is the
			// resource id, and any failure leaves the height at 0.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimen = dimenClass.newInstance();
			int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
			height = Resources.getSystem().getDimensionPixelSize(resId);
		} catch (Exception e) {
		}
		return height;
	}
}
