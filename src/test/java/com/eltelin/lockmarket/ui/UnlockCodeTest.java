/*
 * Runs one test per unlock code, 0 to 7. Feeding a code to the shown lock must start the expected
 * intent (none for code 0), finish the lock, and log an unlock event whose goto value names the
 * target. setUp installs the reader package so code 7 can find it, and fixes the browser target
 * URL.
 */
package com.eltelin.lockmarket.ui;

import static com.eltelin.lockmarket.LockTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;

import com.eltelin.lockmarket.LockTestSupport;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/** Each unlock code leads to its intent and finishes the lock. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UnlockCodeTest {
	/**
	 * Package that setUp installs, and code 7's expected detail.
	 */
	private static final String READER = "com.eltelin.yunreader";

	/**
	 * Each row holds the code, the goto name in the analytics event, the expected action (null
	 * when no activity may start), and a detail that must appear somewhere in the started intent
	 * (null to skip that check).
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "code {0}")
	public static Collection<Object[]> codes() {
		return Arrays.asList(new Object[][] {
				{ 0, "normal", null, null },
				{ 1, "call", Intent.ACTION_DIAL, null },
				{ 2, "sms", Intent.ACTION_MAIN, "vnd.android-dir/mms-sms" },
				{ 3, "browser", Intent.ACTION_VIEW, "http://example.com/" },
				{ 4, "camera", "android.media.action.STILL_IMAGE_CAMERA", null },
				{ 5, "mp3", "android.intent.action.MUSIC_PLAYER", null },
				{ 6, "contacts", Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI.toString() },
				{ 7, "reader", Intent.ACTION_MAIN, READER } });
	}

	private final int code;
	private final String target, action, detail;

	public UnlockCodeTest(int code, String target, String action, String detail) {
		this.code = code;
		this.target = target;
		this.action = action;
		this.detail = detail;
	}

	@Before
	public void setUp() throws Exception {
		LockTestSupport.reset();
		// Fixes the URL that code 3 is expected to open, matching that row's detail.
		LockerTargetView.targetUrl = "http://example.com/";
		// the reader is installed
		ResolveInfo reader = new ResolveInfo();
		reader.activityInfo = new ActivityInfo();
		reader.activityInfo.packageName = READER;
		reader.activityInfo.name = READER + ".Main";
		shadowOf(app().getPackageManager()).installPackage(pkg(READER));
		// The resolve info is bound to a launcher intent limited to the reader's package, so a
		// lookup for that package's launcher activity finds it.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(READER), reader);
	}

	private static android.content.pm.PackageInfo pkg(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		return info;
	}

	@Test
	public void leadsToItsIntentAndFinishesTheLock() {
		YLLockScreenActivity lock = LockTestSupport.showLock();
		// Cleared after the lock is shown, so the last event read below comes from this code
		// alone.
		MobclickAgent.events.clear();
		lock.onValueChanged(code);
		Intent started = shadowOf(app()).getNextStartedActivity();
		if (action == null) {
			assertNull(started);
		} else {
			assertEquals(action, started.getAction());
			// The detail may sit in any of four fields, and a match in one is enough; code 6, for
			// example, passes when the data string is the contacts content URI.
			String[] details = { started.getDataString(), started.getType(), started.getPackage(),
					started.getComponent() == null ? null : started.getComponent().getPackageName() };
			assertTrue(detail == null || Arrays.asList(details).contains(detail));
			// Every started intent must carry FLAG_ACTIVITY_NEW_TASK.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		assertTrue(lock.isFinishing());
		Map.Entry<String, Map<String, String>> event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
		assertEquals("unlock", event.getKey());
		assertEquals(target, event.getValue().get("goto"));
	}
}
