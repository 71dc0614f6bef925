/*
 * Reacts to package broadcasts for a package that is removed and not being replaced. When that
 * package is the one saved as the lock package, the saved value reverts to this app's own package.
 * Any lock activity that is open is then closed.
 */
package com.eltelin.lockmarket.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;

/**
 * 当应用被卸载后的动作
 */
public class PackageBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = PackageBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        Logger.info(TAG, intent.getAction() + "," + packageName);
        if (!action.equals(Intent.ACTION_PACKAGE_ADDED) && action.equals(Intent.ACTION_PACKAGE_REMOVED)
        		&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {//卸载
        	Logger.warning(TAG, "--intent.getPackage=" + intent.getPackage());
        	// The compare ignores case. The old value is cleared before this package is saved in
        	// its place.
        	if(packageName.equalsIgnoreCase(ResourceUtils.getLockPackage(context))) {
        		ResourceUtils.clearLockPackage(context);
        		//将锁屏包改回自己的包
        		ResourceUtils.saveLockPackage(context, context.getPackageName());
        		Activity lock = YLBaseLockActivity.getCurrentActivity();
        		if(lock != null) {
        			lock.finish();
        		}
        	}
        }
	}

}
