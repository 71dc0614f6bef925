/*
 * A single Robolectric test that starts the app as a device would: it opens the manifest's
 * launcher activity and creates the daemon service from the intent that activity started. It then
 * sends a screen-off broadcast and opens whichever activity the daemon started, saving a PNG of
 * each screen under target/. The 360×640 dp qualifier fixes the screen size, and native graphics
 * mode makes drawing produce real pixels. Each step idles the main looper so posted work finishes
 * before the next step reads its results.
 */
package com.eltelin.lockmarket.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.eltelin.lockmarket.LockerDaemonService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动命令（README的Start）：在Robolectric里像Android一样启动应用：
 * 打开清单启动项指定的Activity，启动它请求的守护服务，发送熄屏广播，
 * 再打开守护服务启动的锁屏；每个界面截图保存到target/。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // 设备时钟取真实时间（Robolectric的时钟从1970年开始），锁屏的时钟才显示现在
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent's component, loaded by reflection.
        Activity start = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(start, "start-launcher.png");

        // 启动页请求的守护服务，和Android一样由它的Intent创建
        Intent daemon = shadowOf(app).getNextStartedService();
        // The flags are 0 and the start id is 1; only after this is the screen-off broadcast sent.
        Robolectric.buildService(LockerDaemonService.class, daemon).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // 守护服务启动的锁屏
        Intent lock = shadowOf(app).getNextStartedActivity();
        // The failure is stated outright here, because classOf would otherwise fail on a null
        // intent with no message.
        if (lock == null) {
            throw new IllegalStateException("the daemon started no lock screen");
        }
        Activity lockScreen = Robolectric.buildActivity(classOf(lock), lock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(lockScreen, "start-lock.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** 按屏幕大小布局窗口并画到位图，存为PNG */
    private static void screenshot(Activity activity, String name) throws Exception {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        // The decor is measured and laid out at exactly the display's pixel size, so the bitmap
        // covers the whole window.
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        // 第一帧之后视图可能再调整（如时钟在第一次绘制时转动指针），截第二帧
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
        // The second draw paints over the first frame in the same bitmap.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        File file = new File("target", name).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + ": " + file);
    }
}
