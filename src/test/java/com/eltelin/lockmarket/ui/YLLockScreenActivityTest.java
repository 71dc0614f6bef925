/*
 * Exercises the lock activity the daemon starts and the preview activity, mostly through
 * LockTestSupport, which resets state, shows the lock and delivers broadcasts. The tests cover the
 * screen and theme chosen for an unknown lock type, the Home key, the timed tips and their stored
 * count, and the battery and clock widgets. They also cover codes whose app is missing, the side
 * menu swipe and shortcuts, the reader install offer, and the preview's delayed start, back key
 * and plain layout. Timed behavior is checked by advancing the paused main looper.
 */
package com.eltelin.lockmarket.ui;

import static com.eltelin.lockmarket.LockTestSupport.app;
import static com.eltelin.lockmarket.LockTestSupport.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltelin.lockmarket.LockContainerView;
import com.eltelin.lockmarket.LockTestSupport;
import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.sidebar.FilePaths;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.PowerView;
import com.eltelin.sidemenu.SideMenu;
import com.eltelin.unlock.aoteman.independent.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lock the daemon starts: screen, Home key, tips, battery and clock, side menu, reader, preview. */
@RunWith(RobolectricTestRunner.class)
public class YLLockScreenActivityTest {

	@Before
	public void setUp() throws Exception {
		LockTestSupport.reset();
		// tips show at most twice per process
		java.lang.reflect.Field total = YLLockScreenActivity.class.getDeclaredField("totalResumeCount");
		total.setAccessible(true);
		total.setInt(null, 0);
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void anUnknownTypeShowsTheAllRangeScreenWithTheAppsOwnTheme() {
		LockTestSupport.installTheme("com.example.theme");
		ResourceUtils.saveLockPackage(app(), "com.example.theme");
		LockTestSupport.startDaemon();
		Intent intent = LockTestSupport.screenOff();
		// Overwritten on the daemon's parsed theme after the screen-off and before the activity is
		// built. Faced with this type, the activity must fall back to the app's own package and an
		// AllRangeScreen.
		LockerDaemonService.lockTheme.getLockerInfo().lockerType = 700;
		YLLockScreenActivity lock = Robolectric.buildActivity(YLLockScreenActivity.class, intent).setup().get();
		assertEquals(app().getPackageName(), lock.themePackage);
		assertTrue(LockTestSupport.screen(lock) instanceof AllRangeScreen);
	}

	@Test
	public void theHomeKeyUnlocks() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// Only the homekey reason unlocks; recentapps leaves the lock open.
		send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		assertFalse(lock.isFinishing());
		send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void theTipsShowInOrderAndTheCountIsKept() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		TextView tip = ((LockContainerView) LockTestSupport.content(lock)).getTipBar();
		// Tips start hidden, appear with tip_first after 500 ms and switch to tip_second 1500 ms
		// later, when the stored count is 1.
		assertEquals(View.GONE, tip.getVisibility());
		idleFor(500);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(app().getString(R.string.tip_first), tip.getText().toString());
		idleFor(1500);
		assertEquals(app().getString(R.string.tip_second), tip.getText().toString());
		assertEquals(1, ResourceUtils.getHintShownCount(app()));
		// shown twice, in this process and in the kept count: no more tips
		LockTestSupport.showLock();
		idleFor(2000);
		assertEquals(2, ResourceUtils.getHintShownCount(app()));
		lock = LockTestSupport.showLock();
		idleFor(2000);
		assertEquals(View.GONE, ((LockContainerView) LockTestSupport.content(lock)).getTipBar().getVisibility());
	}

	@Test
	public void theBatteryAndClockWidgetsShowTheBatteryStateAndTheTime() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// Two battery views: index 0 shows while charging, index 1 when full.
		assertEquals(2, lock.sliderViews.size());
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 42)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		PowerView charging = lock.sliderViews.get(0), full = lock.sliderViews.get(1);
		assertEquals(View.VISIBLE, charging.getVisibility());
		assertEquals(View.INVISIBLE, full.getVisibility());
		// A level of 42 on a scale of 100 is shown as 42%.
		assertEquals("42%", ((TextView) charging.getChildAt(0)).getText().toString());
		// This broadcast carries no scale; only the swap of visible views is checked.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_FULL).putExtra(BatteryManager.EXTRA_LEVEL, 100));
		assertEquals(View.INVISIBLE, charging.getVisibility());
		assertEquals(View.VISIBLE, full.getVisibility());

		// The time is read before and after the tick, so the check passes whichever minute the
		// widget used if the clock turns over in between.
		Calendar before = Calendar.getInstance();
		send(new Intent(Intent.ACTION_TIME_TICK));
		Calendar after = Calendar.getInstance();
		ViewGroup clock = LockTestSupport.screen(lock).panelWidget;
		float hour = clock.getChildAt(0).getRotation(), minute = clock.getChildAt(1).getRotation();
		assertTrue(hour == hands(before)[0] && minute == hands(before)[1]
				|| hour == hands(after)[0] && minute == hands(after)[1]);
	}

	/**
	 * Expected hand rotations in degrees: the hour hand is HOUR_OF_DAY times 30 plus half a degree
	 * per minute, the minute hand 6 per minute. So 14:30 gives 435 and 180, with no reduction
	 * modulo 12.
	 */
	private static float[] hands(Calendar time) {
		int minute = time.get(Calendar.MINUTE);
		return new float[] { time.get(Calendar.HOUR_OF_DAY) * 30 + 0.5f * minute, minute * 6 };
	}

	@Test
	public void aCodeWhoseAppIsMissingOpensTheAppsOwnLauncherAndUnlocks() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// Makes Robolectric throw ActivityNotFoundException for intents no activity resolves. Code
		// 1's dial intent has no handler here, so the lock must launch AppStartActivity instead
		// and still finish.
		shadowOf(app()).checkActivities(true);
		lock.onValueChanged(1);
		assertEquals(AppStartActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void aSwipeFromTheLeftEdgeOpensTheSideMenuAndItsShortcutSendsItsCode() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		ViewGroup container = (ViewGroup) LockTestSupport.content(lock);
		// The side menu is the container's last child.
		SideMenu menu = (SideMenu) container.getChildAt(container.getChildCount() - 1);
		View window = lock.getWindow().getDecorView();
		// The first swipe starts at x 200 and must leave the menu closed, which is checked at the
		// top of the next pass. The second starts 5 px from the left edge and moves 100 px right
		// at y 400, which must open it.
		for (int x : new int[] { 200, 5 }) {
			assertFalse(menu.isOpen());
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 400, 0));
			window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 100, 400, 0));
			window.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + 100, 400, 0));
		}
		assertTrue(menu.isOpen());
		assertFalse(lock.isFinishing());
		ViewGroup list = (ViewGroup) menu.getChildAt(0);
		// The browser shortcut is the fourth entry in the menu list.
		Button browser = (Button) list.getChildAt(3);
		assertEquals(app().getString(R.string.sidemenu_browser), browser.getText().toString());
		browser.performClick();
		// Runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(app().getString(R.string.sidemenu_url), started.getDataString());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void theReaderCodeWithoutTheReaderOffersItsInstallAndKeepsTheLock() throws Exception {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// no storage: a toast
		lock.onValueChanged(7);
		// Code 7 without the reader shows an install dialog. Confirming it while storage is
		// unmounted must show sdcarderror and start nothing.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_sidemenu_install_btn_comfirm).performClick();
		assertEquals(app().getString(R.string.sdcarderror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a file already at the APK's path is replaced by the app's own reader
		File apk = new File(FilePaths.configDir, "reader.apk");
		apk.getParentFile().mkdirs();
		// These bytes differ from the asset, so the later comparison proves the file was
		// overwritten.
		Files.write(apk.toPath(), "old".getBytes());
		lock.onValueChanged(7);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_sidemenu_install_btn_comfirm).performClick();
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The copied file must equal assets/reader.apk exactly. The dialog closes, but the lock
		// stays open.
		assertArrayEquals(app().getAssets().open("reader.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
		assertFalse(dialog.isShowing());
		assertFalse(lock.isFinishing());
	}

	@Test
	public void thePreviewShowsTheAppsThemeAndBackClosesIt() {
		ResourceUtils.saveLockPackage(app(), "com.example.theme");
		YLLockScreenPreviewActivity preview = Robolectric.buildActivity(YLLockScreenPreviewActivity.class,
				new Intent("com.eltelin.locker.theme").addCategory(Intent.CATEGORY_INFO)).setup().get();
		assertEquals(app().getPackageName(), preview.themePackage);
		LockContainerView container = (LockContainerView) LockTestSupport.content(preview);
		assertTrue(LockTestSupport.screen(preview) instanceof AllRangeScreen);
		// the lock view starts half a second after the resume
		container.getLockView().stop();
		idleFor(500);
		assertEquals(View.VISIBLE, container.getLockView().getVisibility());
		// Back is consumed and finishes the preview, and the saved lock package is left untouched.
		assertTrue(preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(preview.isFinishing());
		assertEquals("com.example.theme", ResourceUtils.getLockPackage(app()));
		// its handler's codes work as the lock's: the side menu's dial shortcut
		preview = Robolectric.buildActivity(YLLockScreenPreviewActivity.class).setup().get();
		ViewGroup container2 = (ViewGroup) LockTestSupport.content(preview);
		SideMenu menu = (SideMenu) container2.getChildAt(container2.getChildCount() - 1);
		((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
		// Runs the posted click work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_DIAL, shadowOf(app()).getNextStartedActivity().getAction());
		assertTrue(preview.isFinishing());
		// with the custom layout off the preview is the plain screen, and the resume's start passes it by
		LockConfig.setUseCustomLayout(app(), false);
		preview = Robolectric.buildActivity(YLLockScreenPreviewActivity.class).setup().get();
		idleFor(500);
		// Here the content is the AllRangeScreen itself rather than a LockContainerView, and
		// idling past the 500 ms delay must not fail.
		assertTrue(LockTestSupport.content(preview) instanceof AllRangeScreen);
	}
}
