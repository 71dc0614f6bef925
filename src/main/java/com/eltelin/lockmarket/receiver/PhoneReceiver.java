/*
 * Pauses the lock screen while a call is active or an alarm is ringing. It resumes the lock once
 * the phone is idle again or the alarm is done or snoozed. Pausing closes the current lock
 * activity, through finishLock for the lock-screen subclass, and clears the static reference.
 * Resuming acts only when the base class reports the lock as paused.
 */
package com.eltelin.lockmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;

public class PhoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("PhoneReceiver", "alex---------" + "intent.getAction():"+intent.getAction() );
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any state other than idle, ringing or off-hook, counts as a call and pauses the
            // lock.
            if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            	Logger.info("PhoneReceiver", "alex---------" + "pause:");
            	pauseLockScreen();
            } else {
            	Logger.info("PhoneReceiver", "alex---------" + "resume:");
                resumeLockScreen(context);
            }
		} else if (intent.getAction().equals("com.android.deskclock.ALARM_ALERT")) {
			pauseLockScreen();
		} else if (intent.getAction().equals("com.android.deskclock.ALARM_DONE")) {
			resumeLockScreen(context);
		} else if (intent.getAction().equals("com.android.deskclock.ALARM_SNOOZE")) {
		    //闹钟被暂停
			resumeLockScreen(context);
		}
	}
	
	private static void pauseLockScreen() {
		YLBaseLockActivity activity = YLBaseLockActivity.getCurrentActivity();
		Logger.info("PhoneReceiver", "alex----------pause."+"activity="+activity);
		if(activity != null) {
			if (activity instanceof YLLockScreenActivity) ((YLLockScreenActivity) activity).finishLock(); else activity.finish();
			YLBaseLockActivity.clearCurrentActivity();
		}
	}
	
	private static void resumeLockScreen(Context context) {
		boolean paused = YLBaseLockActivity.isLockPaused();
		Logger.info("PhoneReceiver", "alex----------resume."+"state="+paused+", context="+context);
		if(paused && context != null) {
			// Its action is the package name, the same broadcast AppStartActivity sends when the
			// user applies the lock. It is sent before resumeLock is called.
			context.sendBroadcast(new Intent(context.getPackageName()));
			YLBaseLockActivity.resumeLock();
		}
	}
}
