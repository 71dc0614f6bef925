/*
 * Drives the launcher screen through Robolectric and checks where each of its controls leads:
 * automatic paging of the preview pager, enabling the lock and the daemon's response, opening or
 * downloading the market package, and a settings screen whose choices persist. setUp resets
 * external storage, the downloaded APK file and static fields of the daemon service and
 * VibrateUtils, so each test starts from the same state. tearDown stops the StandInServer that the
 * download tests start. Several tests empty the queue of started activities before they act, so
 * the next intent they read is the one their own click caused.
 */
package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.sidebar.FilePaths;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.standin.StandInServer;
import com.eltelin.unlock.aoteman.independent.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 启动页：预览翻页、应用锁屏、更多（打开或下载锁屏市场）、设置 */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    /**
     * Package name under which the market test installs a package and later removes it.
     */
    private static final String MARKET = "com.eltelin.lockmarket";
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The download path needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any APK left by an earlier download is removed, so the final exists check in
        // downloadErrorsShowTheirToasts only sees that test's own attempts.
        new File(FilePaths.getLockmarketApkPath()).delete();
        // Static fields outlive a single test, so the daemon's recorded package and theme are
        // cleared; the apply test then expects currentPackageName to be set again.
        LockerDaemonService.currentPackageName = "";
        LockerDaemonService.lockTheme = null;
        // Cleared together with the daemon's fields, so no test sees a value another test left
        // behind.
        VibrateUtils.bootCompleted = false;
    }

    @After
    public void tearDown() {
        // Only the download tests start a server, so the null check lets the other tests finish
        // without one.
        if (server != null) {
            server.stop();
        }
    }

    /** 按清单的启动项启动，和Android一样 */
    private AppStartActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and dialogs can be clicked straight away.
        return Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
    }

    /**
     * Polls at most 100 times. Each pass sleeps 50 ms of real time, so work off the main thread
     * can progress, then advances the paused main looper by 500 ms, so posted callbacks and toasts
     * run. That caps the wait at about 5 s real time and 50 s of looper time, after which the
     * final assertion fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks more and confirms the dialog it shows when the market is absent; if no dialog
     * appeared, getLatestAlertDialog returns null and the second call throws.
     */
    private void clickMoreThenOk(AppStartActivity activity) {
        activity.findViewById(R.id.bt_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.custom_dialog_ok).performClick();
    }

    @Test
    public void previewsFillThePagerAndItAdvancesToTheLast() {
        ViewPager pager = launch().findViewById(R.id.preview_viewpager);
        // The pager holds two preview pages.
        assertEquals(2, pager.getAdapter().getCount());
        ImageView page = pager.getChildAt(0).findViewById(R.id.preview_imageview);
        // A positive intrinsic width shows the first page's image really holds a decoded drawable.
        assertTrue(page.getDrawable().getIntrinsicWidth() > 0);
        assertEquals(0, pager.getCurrentItem());
        // Within two seconds of looper time the pager moves by itself to page 1. Ten more seconds
        // leave it there, so the paging stops at the last page instead of wrapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void applyEnablesTheLockAndTheDaemonShowsIt() {
        AppStartActivity activity = launch();
        // 守护服务按启动页交给startService的Intent创建，和Android一样
        Intent daemon = shadowOf(app).getNextStartedService();
        // Started with no flags and start id 1.
        Robolectric.buildService(LockerDaemonService.class, daemon).create().startCommand(0, 1);
        // Turning the lock off first means the check after the click passes only if the apply
        // button enables it.
        LockConfig.setLockEnabled(app, false);
        // Empties the started-activity queue, so the next read returns what the click starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        activity.findViewById(R.id.bt_preview).performClick();
        // Runs whatever the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LockConfig.isLockEnabled(app));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(YLLockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(app.getPackageName(), LockerDaemonService.currentPackageName);
    }

    @Test
    public void moreOpensTheInstalledMarketAndTurnsTheLockOff() {
        PackageInfo info = new PackageInfo();
        info.packageName = MARKET;
        // The package info alone yields no launch intent. The activity and the MAIN/LAUNCHER
        // filter registered next let the package manager resolve one for the market.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(MARKET, MARKET + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        // Kept as a controller rather than just the activity, so the test can pause and resume it
        // later.
        ActivityController<AppStartActivity> controller = Robolectric.buildActivity(AppStartActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        AppStartActivity activity = controller.get();
        activity.findViewById(R.id.bt_more).performClick();

        // With the market present, more starts its launcher activity directly, turns the lock off
        // and shows no download dialog.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(LockConfig.isLockEnabled(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the market removed while the launcher is away: back in front, the button offers its download
        shadowOf(app.getPackageManager()).removePackage(MARKET);
        // The label is expected to read more_app and a click to show the download dialog only
        // after this pause and resume, with no new launch.
        controller.pause().resume();
        Button more = activity.findViewById(R.id.bt_more);
        assertEquals(app.getString(R.string.more_app), more.getText().toString());
        more.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void okDownloadsTheMarketWithProgressThenOpensTheInstaller() throws Exception {
        // Started over the stubs/data directory; the downloaded file must match
        // APK/ChangeLocker.apk from it byte for byte.
        server = StandInServer.start(Path.of("stubs/data"));
        AppStartActivity activity = launch();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        clickMoreThenOk(activity);

        // The installer intent arrives only after the download ends, so the test polls instead of
        // checking right after the click.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Files.mismatch returns -1 when both files have the same length and bytes.
        assertEquals(-1, Files.mismatch(apk.toPath(), Path.of("stubs/data/APK/ChangeLocker.apk")));
        assertEquals(app.getString(R.string.install_start), ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Inflates the notification's RemoteViews so its views can be read. When the download is
        // done, the progress bar must stand at 100 and the installing view must be visible.
        View content = n.contentView.apply(app, null);
        assertEquals(100, ((ProgressBar) content.findViewById(R.id.progress)).getProgress());
        assertEquals(View.VISIBLE, content.findViewById(R.id.installing).getVisibility());
    }

    @Test
    public void downloadErrorsShowTheirToasts() throws Exception {
        // 服务器没有这个APK：404
        server = StandInServer.start(Files.createTempDirectory("empty"));
        // The same activity is reused for both failures below.
        AppStartActivity activity = launch();
        clickMoreThenOk(activity);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());

        // 没有网络
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which must end in network_error.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickMoreThenOk(activity);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Neither failure may leave a file at the APK path.
        assertFalse(new File(FilePaths.getLockmarketApkPath()).exists());
    }

    @Test
    public void gearOpensSettingsWhoseChangesAreKeptAndRead() {
        AppStartActivity activity = launch();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // The gear is expected to start the settings activity. Its intent is then used to build
        // two settings instances.
        activity.findViewById(R.id.setting_unlock).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();

        ActivityController<UnlockSettingsActivity> first =
                Robolectric.buildActivity(UnlockSettingsActivity.class, settings).setup();
        CheckBox enabled = first.get().findViewById(R.id.settings_lock_enabled);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        ((EditText) first.get().findViewById(R.id.settings_wallpaper_index)).setText("1");
        // Ends the first instance through pause, stop and destroy. The second instance, and
        // ResourceUtils, must then read the unchecked box and index 1, so the changes have to be
        // stored by the time the first instance is gone.
        first.pause().stop().destroy();

        UnlockSettingsActivity second = Robolectric.buildActivity(UnlockSettingsActivity.class, settings).setup().get();
        assertFalse(((CheckBox) second.findViewById(R.id.settings_lock_enabled)).isChecked());
        assertEquals("1", ((EditText) second.findViewById(R.id.settings_wallpaper_index)).getText().toString());
        assertEquals("1", ResourceUtils.getWallpaperIndex(app));

        // 守护服务读到锁屏已关闭：熄屏时不显示锁屏
        Robolectric.buildService(LockerDaemonService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the screen-off broadcast on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
