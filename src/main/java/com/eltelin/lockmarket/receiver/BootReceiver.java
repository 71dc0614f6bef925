/*
 * Handles a received broadcast by turning the lock back on when the saved setting is enabled. It
 * then starts the daemon service, marked as boot-started and carrying the incoming action, and
 * starts the weather service.
 */
package com.eltelin.lockmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.LockManager;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.lockmarket.weather.WeatherService;

/**
 * 系统启动的广播监听
 *
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Logger.debug("BootReceiver.onReceive", intent.getAction());
		if(LockConfig.isLockEnabled(context)) {
			LockManager.getInstance(context).setLockEnabled(true);
		}
		
		Intent service = new Intent(context, LockerDaemonService.class);
		ResourceUtils.packageName = context.getPackageName();
		service.putExtra("boot_completed", true);
		service.putExtra("action", intent.getAction());
		context.startService(service);
		
		context.startService(new Intent(context, WeatherService.class));
		
		// This static flag is read by AppStartActivity.onCreate, which skips starting the daemon
		// service again in this process.
		VibrateUtils.bootCompleted = true;
	}

}
