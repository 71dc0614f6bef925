package com.eltelin.lockmarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.LockManager;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.LockerTargetView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The lock as Android joins it: the daemon, its screen-off broadcast and the lock it starts. */
public final class LockTestSupport {
	private LockTestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the statics that outlive a test (as in a new process); the lock is enabled. */
	public static void reset() throws ReflectiveOperationException {
		Field keyguard = LockManager.class.getDeclaredField("instance");
		keyguard.setAccessible(true);
		keyguard.set(null, null);
		LockerDaemonService.currentPackageName = "";
		LockerDaemonService.lockTheme = null;
		LockerDaemonService.lockResources = null;
		ResourceUtils.themeResources = null;
		LockerTargetView.targetUrl = null;
		YLBaseLockActivity.clearCurrentActivity();
		YLBaseLockActivity.resumeLock();
		LockConfig.setLockEnabled(app(), true);
	}

	/** Installs a theme package with Resources of its own over the app's assets (its config). */
	public static Resources installTheme(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app().getPackageManager()).installPackage(info);
		Resources own = app().getResources();
		Resources res = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration());
		ShadowPackageManager.resources.put(pkg, res);
		return res;
	}

	public static LockerDaemonService startDaemon() {
		return Robolectric.buildService(LockerDaemonService.class).create().get();
	}

	public static void send(Intent intent) {
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Screen off with the daemon running: the intent of the lock activity it starts, or null. */
	public static Intent screenOff() {
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The activity's content: the container, or the bare screen. */
	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The screen inside the lock's container. */
	public static BaseScreen screen(Activity activity) {
		return (BaseScreen) ((LockContainerView) content(activity)).getLockView().getChildAt(0);
	}

	/** Starts the daemon, turns the screen off and shows the lock it starts. */
	public static YLLockScreenActivity showLock() {
		startDaemon();
		Intent intent = screenOff();
		assertEquals(YLLockScreenActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(YLLockScreenActivity.class, intent).setup().get();
	}
}
