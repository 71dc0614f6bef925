/*
 * Exercises the receivers that react to calls, alarms and package removal. setUp selects an
 * installed theme. Each test shows a lock, sends a phone-state, alarm or package-removed
 * broadcast, and checks whether the lock is finishing, whether the lock is paused, and which
 * activity starts next.
 */
package com.eltelin.lockmarket.receiver;

import static com.eltelin.lockmarket.LockTestSupport.app;
import static com.eltelin.lockmarket.LockTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.eltelin.lockmarket.LockTestSupport;
import com.eltelin.lockmarket.ui.YLBaseLockActivity;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A removed theme reverts to the app's own; calls and alarms pause the lock. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private static final String THEME = "com.example.theme";

	@Before
	public void setUp() throws Exception {
		LockTestSupport.reset();
		LockTestSupport.installTheme(THEME);
		ResourceUtils.saveLockPackage(app(), THEME);
	}

	private static void callState(int state) {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow call state is set before the broadcast, because the receivers read the state
		// from the telephony service rather than from the intent.
		shadowOf(tm).setCallState(state);
		send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	private static String nextStarted() {
		// Reading the next started activity removes it from the list, so each call sees only what
		// started after the previous call.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void aCallOrAnAlarmPausesTheLockAndTheirEndShowsItAgain() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// A ringing call finishes the shown lock, marks the lock as paused and leaves no current
		// activity.
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(lock.isFinishing());
		assertTrue(YLBaseLockActivity.isLockPaused());
		assertNull(YLBaseLockActivity.getCurrentActivity());
		// A call that goes back to idle after a pause starts the lock again and clears the paused
		// flag.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(YLLockScreenActivity.class.getName(), nextStarted());
		assertFalse(YLBaseLockActivity.isLockPaused());
		// idle without a pause shows nothing
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(nextStarted());

		lock = LockTestSupport.showLock();
		// An alarm alert finishes the lock in the same way as a call, and a snooze starts it
		// again.
		send(new Intent("com.android.deskclock.ALARM_ALERT"));
		assertTrue(lock.isFinishing());
		send(new Intent("com.android.deskclock.ALARM_SNOOZE"));
		assertEquals(YLLockScreenActivity.class.getName(), nextStarted());
	}

	/**
	 * Robolectric registers the manifest's receivers with their actions only, without the
	 * package: scheme, so the receivers of the action get the intent with its data.
	 */
	private static void packageRemoved(String pkg, boolean replacing) {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
				.putExtra(Intent.EXTRA_REPLACING, replacing);
		// The receivers are looked up by the bare action. The first one must be the package
		// receiver, and every receiver found gets the intent that carries the package data.
		List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_REMOVED));
		assertTrue(receivers.get(0) instanceof PackageBroadcastReceiver);
		for (BroadcastReceiver receiver : receivers) {
			receiver.onReceive(app(), intent);
		}
	}

	@Test
	public void removingTheSelectedThemeRevertsToTheAppsOwnAndClosesTheLock() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// an update, or another package removed: nothing changes
		packageRemoved(THEME, true);
		packageRemoved("com.example.other", false);
		assertEquals(THEME, ResourceUtils.getLockPackage(app()));
		assertFalse(lock.isFinishing());
		// The theme is removed from the package manager first, so it is no longer installed when
		// the receiver runs.
		shadowOf(app().getPackageManager()).removePackage(THEME);
		packageRemoved(THEME, false);
		assertEquals(app().getPackageName(), ResourceUtils.getLockPackage(app()));
		assertTrue(lock.isFinishing());
		// the next lock shows the app's own theme
		assertEquals(app().getPackageName(), LockTestSupport.showLock().themePackage);
	}
}
