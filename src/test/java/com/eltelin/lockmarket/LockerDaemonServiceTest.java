/*
 * Runs the lock daemon under Robolectric through real broadcasts. Before each test, setUp clears
 * the statics that outlive a test and installs a theme package whose own Resources are registered
 * with the shadow package manager. Each test triggers the daemon, mostly by turning the screen
 * off, and reads the next started activity or service. It then builds the lock activity from that
 * intent to see which theme package and Resources it loaded.
 */
package com.eltelin.lockmarket;

import static com.eltelin.lockmarket.LockTestSupport.app;
import static com.eltelin.lockmarket.LockTestSupport.screenOff;
import static com.eltelin.lockmarket.LockTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.ui.YLLockScreenPreviewActivity;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.LockManager;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.weather.WeatherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The daemon shows the lock with the selected theme; boot starts the daemon and the weather. */
@RunWith(RobolectricTestRunner.class)
public class LockerDaemonServiceTest {
	private static final String THEME = "com.example.theme";
	private Resources themeResources;

	@Before
	public void setUp() throws Exception {
		LockTestSupport.reset();
		// The returned Resources object is kept so that assertSame can prove the lock uses this
		// exact instance rather than only an equal theme.
		themeResources = LockTestSupport.installTheme(THEME);
	}

	@Test
	public void screenOffShowsTheSelectedTheme() {
		ResourceUtils.saveLockPackage(app(), THEME);
		YLLockScreenActivity lock = LockTestSupport.showLock();
		assertEquals(THEME, lock.themePackage);
		assertSame(themeResources, lock.themeResource);
		// The theme's Resources reuse the app's assets, so its config is the app's own; the screen
		// type checked here is the one that config builds.
		assertTrue(LockTestSupport.screen(lock) instanceof AllRangeScreen);
		// a preview of the app's own theme between two locks leaves the selected one
		Robolectric.buildActivity(YLLockScreenPreviewActivity.class).setup();
		// The intent of the second lock comes from the same running daemon. Its theme must still
		// be the saved one, even though a preview activity ran in between.
		lock = Robolectric.buildActivity(YLLockScreenActivity.class, screenOff()).setup().get();
		assertEquals(THEME, lock.themePackage);
		assertSame(themeResources, lock.themeResource);
	}

	@Test
	public void aSelectedThemeThatIsGoneOrHasNoConfigFallsBackToTheAppsOwn() {
		LockTestSupport.installTheme("com.example.broken");
		// The broken package is installed, but its Resources are the system's and carry no lock
		// config. The gone package is never installed. Each pass saves its package and starts a
		// new daemon through showLock.
		ShadowPackageManager.resources.put("com.example.broken", Resources.getSystem());
		for (String selected : new String[] { "com.example.gone", "com.example.broken" }) {
			ResourceUtils.saveLockPackage(app(), selected);
			YLLockScreenActivity lock = LockTestSupport.showLock();
			assertEquals(app().getPackageName(), lock.themePackage);
			assertTrue(LockTestSupport.screen(lock) instanceof AllRangeScreen);
		}
	}

	@Test
	public void selectionRules() throws Exception {
		// The daemon must be running for any of the broadcasts below to reach it.
		LockTestSupport.startDaemon();
		// the market's broadcast selects a theme and shows no lock
		send(new Intent("android.app.action.GET_EXTERNAL_PACKAGENAME").putExtra("packageName", THEME));
		// The selecting broadcast starts no activity; it only saves the package.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(THEME, ResourceUtils.getLockPackage(app()));
		// another app's broadcast selects nothing
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app().getPackageManager()).installPackage(other);
		// This intent is the same as the market's above, and only the sending context differs.
		// Because that broadcast goes through another package's context, the test idles the main
		// looper by hand instead of using send.
		app().createPackageContext(other.packageName, 0).sendBroadcast(
				new Intent("android.app.action.GET_EXTERNAL_PACKAGENAME").putExtra("packageName", other.packageName));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(THEME, ResourceUtils.getLockPackage(app()));
		// the setting selects a theme and enables the lock, once
		LockConfig.setLockEnabled(app(), false);
		// The setting names a package. Screen off then starts that package's LockScreenActivity
		// with the action and category asserted below, turns the lock back on, saves the package
		// as the selection, and clears the setting, so the setting works only once.
		Settings.System.putString(app().getContentResolver(), "eltelin_package_name", "com.eltelin.unlock.waterlocker");
		Intent special = screenOff();
		assertEquals("com.eltelin.unlock.waterlocker.LockScreenActivity", special.getComponent().getClassName());
		assertEquals("com.eltelin.locker.theme", special.getAction());
		assertTrue(special.hasCategory(Intent.CATEGORY_INFO));
		assertTrue(LockConfig.isLockEnabled(app()));
		assertEquals("com.eltelin.unlock.waterlocker", ResourceUtils.getLockPackage(app()));
		assertNull(Settings.System.getString(app().getContentResolver(), "eltelin_package_name"));
		// A package of the same family that is saved directly, without the setting, is also
		// started through its own LockScreenActivity.
		ResourceUtils.saveLockPackage(app(), "com.eltelin.unlock.lightunlock");
		assertEquals("com.eltelin.unlock.lightunlock.LockScreenActivity", screenOff().getComponent().getClassName());
		// the app's own package action shows the lock too
		ResourceUtils.saveLockPackage(app(), THEME);
		// This broadcast's action is the app's package name, and it starts the app's own lock
		// activity.
		send(new Intent(app().getPackageName()));
		assertEquals(YLLockScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLockWhenDisabledOrDuringACallOrWhileOneShows() {
		LockTestSupport.startDaemon();
		// The first screen off starts a lock and disables the system keyguard.
		assertTrue(screenOff() != null);
		assertTrue(LockManager.getInstance(app()).isKeyguardDisabled());
		// a call: no lock
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(screenOff());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// screen on starts the lock only when none shows
		Intent lockIntent = screenOff();
		// Building the activity makes it the current lock, so the screen-on broadcast starts
		// nothing. After clearCurrentActivity no lock is current, and the next screen-on starts
		// one.
		Robolectric.buildActivity(YLLockScreenActivity.class, lockIntent).setup();
		send(new Intent(Intent.ACTION_SCREEN_ON));
		assertNull(shadowOf(app()).getNextStartedActivity());
		YLLockScreenActivity.clearCurrentActivity();
		send(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(shadowOf(app()).getNextStartedActivity() != null);
		// a disabled lock gives the keyguard back
		LockConfig.setLockEnabled(app(), false);
		assertNull(screenOff());
		assertFalse(LockManager.getInstance(app()).isKeyguardDisabled());
	}

	@Test
	public void bootStartsTheDaemonWhichShowsTheLockWhenEnabledAndTheWeatherService() {
		// The two passes share state, because statics are not reset between them. Boot starts the
		// daemon and then the weather service, in that order. The daemon is then run from the
		// recorded intent, so that its start command decides whether a lock starts.
		for (boolean enabled : new boolean[] { false, true }) {
			LockConfig.setLockEnabled(app(), enabled);
			send(new Intent(Intent.ACTION_BOOT_COMPLETED));
			Intent daemon = shadowOf(app()).getNextStartedService();
			assertEquals(LockerDaemonService.class.getName(), daemon.getComponent().getClassName());
			assertEquals(WeatherService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
			Robolectric.buildService(LockerDaemonService.class, daemon).create().startCommand(0, 1);
			Intent lock = shadowOf(app()).getNextStartedActivity();
			// Both sides are mapped to null when no lock is expected or none started, so one
			// assertion covers both passes.
			assertEquals(enabled ? YLLockScreenActivity.class.getName() : null, lock == null ? null : lock.getComponent().getClassName());
			// a disabled lock leaves the keyguard on
			assertEquals(enabled, LockManager.getInstance(app()).isKeyguardDisabled());
		}
	}
}
