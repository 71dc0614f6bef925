/*
 * Robolectric tests for drag layers that each unlock in their own way: a cursor scrolled up to a
 * target, a slide from a camera view, an unlock broadcast, a card page change, and two
 * bitmap-lifetime checks. Each test builds a full-screen activity, wires widgets into a layer,
 * shows it, then drives it with synthetic touches and main-looper idling. Every unlock listener
 * appends to the shared codes list, and assertions compare the whole list. ResourceUtils.dragState
 * is static, so it is reset before each test. The static helpers are package-visible so
 * SlideLayersTest can reuse them.
 */
package com.eltelin.lockmarket.widget.draglayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.lockmarket.widget.MsgImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Layers with their own unlock paths; the static helpers serve the parameterized layer tests too. */
@RunWith(RobolectricTestRunner.class)
public class DragLayersTest
{
    /**
     * Screen size is read once when the class loads and serves as the touch coordinate space for
     * both test classes.
     */
    static final int W = ResourceUtils.getScreenWidth(), H = ResourceUtils.getScreenHeight();
    /**
     * Unlock listeners append here in the order they fire, so List.of(0, 1) means code 0 came
     * first and then code 1.
     */
    final List<Integer> codes = new ArrayList<>();
    Activity a;

    @Before
    public void setUp()
    {
        // dragState is static and outlives a test, so a drag left unfinished by one test would
        // otherwise be seen by the next.
        ResourceUtils.dragState = 0;
        a = lockWindow();
    }

    /** An activity in the lock screen's full-screen theme. */
    static Activity lockWindow()
    {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() so that the window is created with the full-screen,
        // no-title style.
        c.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        return c.setup().get();
    }

    /**
     * Pairs alternate keys and values: attrs("x", "200", "y", "200") gives {x=200, y=200}. An odd
     * count throws at kv[i + 1], and a repeated key keeps its last value.
     */
    static Map<String, String> attrs(String... kv)
    {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
        {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static void idle(long ms)
    {
        // The main looper is paused under Robolectric. This advances its clock by ms and runs
        // every task that falls due in that window, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends View> T show(Activity a, T v)
    {
        // The 20 ms idle after setContentView lets attach and layout work run before the caller
        // touches the view.
        a.setContentView(v);
        idle(20);
        return v;
    }

    /** DOWN at the first point, MOVE through the next ones, UP at the last, a frame apart. */
    static void gesture(View v, float... xy)
    {
        // All events share one down time. Each event time is read fresh, and idle(20) advances the
        // clock between frames.
        long t = SystemClock.uptimeMillis();
        for (int i = 0, n = xy.length / 2; i < n; i++)
        {
            // With n points, the first is DOWN, the last is UP and the rest are MOVE. Four points
            // give DOWN, MOVE, MOVE, UP; two give DOWN, UP. The tests repeat the end point so that
            // a MOVE reaches it before the release.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xy[2 * i], xy[2 * i + 1], 0);
            v.dispatchTouchEvent(e);
            // The event goes back to the pool after dispatch, so no view may keep a reference to
            // it.
            e.recycle();
            idle(20);
        }
    }

    /**
     * The cursor is linked to the layer before it is added as a child. The cast throws unless the
     * listener is a BaseDragLayer.
     */
    static BaseCursorView cursor(Activity a, PageChangeListener layer, String... kv)
    {
        BaseCursorView c = new BaseCursorView(a, new ConfigParser.RestrictedAreaItem(attrs(kv)), a.getResources(), a.getPackageName());
        c.setDragLayer(layer);
        ((BaseDragLayer) layer).addView(c);
        return c;
    }

    /** An 80 px target at (200, 200) added to the layer. */
    static LockerTargetView target(Activity a, BaseDragLayer layer, String action, List<Integer> codes)
    {
        LockerTargetView t = new LockerTargetView(a, new ConfigParser.AnimItem(attrs("x", "200", "y", "200",
                "width", "80", "height", "80", "action", action)), a.getResources(), a.getPackageName(), layer);
        // The target reports to the same list as the layer, so codes from either source land in
        // one sequence.
        t.setUnlockListener(codes::add);
        layer.addView(t);
        // Registering the target as a drag callback lets the layer notify it during drags, on top
        // of it being a child view.
        layer.addDragCallback(t);
        return t;
    }

    static MsgImageView image(Activity a, String... kv)
    {
        return new MsgImageView(a, new ConfigParser.BaseItem(attrs(kv)), a.getResources(), a.getPackageName());
    }

    private UpDownDragLayer upDown(UpDownDragLayer l)
    {
        l.setUnlockListener(codes::add);
        // The target covers x 100..150 and y 50..100. The cursor below spans y H-70..H-20, so
        // (125, H-45) is the cursor's centre and x 125 lines up with the target.
        MsgImageView t = image(a, "tag", "call", "x", "100", "y", "50", "width", "50", "height", "50");
        l.addView(t);
        l.addDragListener(t);
        // The views are also put straight into the layer's own targetViews and cursorViews lists,
        // which the layer reads alongside its children.
        l.targetViews.add(t);
        l.cursorViews.add(cursor(a, l, "tag", "call", "x", "100", "y", String.valueOf(H - 70), "width", "50",
                "height", "50", "max_distance", "300"));
        return show(a, l);
    }

    @Test
    public void upDownCursorPushedUpToItsTargetSendsTheTagCodeAfterTheScroll()
    {
        UpDownDragLayer l = upDown(new UpDownDragLayer(a));
        // Press the cursor's centre, move 55 px up, then to y 20, above the target, and release
        // there.
        gesture(l, 125, H - 45, 125, H - 100, 125, 20, 125, 20);
        idle(300);
        // After 300 ms the scroll is stepped by hand and no code has arrived yet; the code 1
        // arrives only after a further 250 ms of idling.
        l.computeScroll();
        assertEquals(List.of(), codes);
        idle(250);
        assertEquals(List.of(1), codes);
    }

    @Test
    public void upDownLayerFromALayoutScrollsItsCursorToItsTargetToo()
    {
        // This runs the same path as the first test, but the layer is built through the
        // attribute-set constructor that layout inflation uses.
        UpDownDragLayer l = upDown(new UpDownDragLayer(a, Robolectric.buildAttributeSet().build()));
        gesture(l, 125, H - 45, 125, H - 100, 125, 20, 125, 20);
        idle(300);
        l.computeScroll();
        idle(250);
        assertEquals(List.of(1), codes);
    }

    @Test
    public void upDownCursorLeftShortOfItsTargetScrollsBack()
    {
        UpDownDragLayer l = upDown(new UpDownDragLayer(a));
        // The release at H-150 is 105 px above the press, short of the target, so no code is sent
        // and dragState must be back at 0.
        gesture(l, 125, H - 45, 125, H - 100, 125, H - 150, 125, H - 150);
        idle(300);
        l.computeScroll();
        idle(250);
        assertEquals(List.of(), codes);
        assertEquals(0, ResourceUtils.dragState);
    }

    @Test
    public void ry3cSlideStartingOnTheCameraOpensTheCamera()
    {
        SildeFullScreenRY3CDragLayer l = new SildeFullScreenRY3CDragLayer(a, a.getResources(), a.getPackageName());
        l.setUnlockListener(codes::add);
        // The camera view covers x 20..60 and y 100..140, so the slide starts at its centre (40,
        // 120) and ends at 90% of the width.
        MsgImageView camera = image(a, "x", "20", "y", "100", "width", "40", "height", "40");
        l.addView(camera);
        l.setCameraView(camera);
        show(a, l);
        gesture(l, 40, 120, W * 0.5f, 120, W * 0.9f, 120, W * 0.9f, 120);
        assertEquals(List.of(4), codes);
    }

    @Test
    public void glLayerUnlocksOnItsBroadcastThroughThePressedTarget()
    {
        YLOpenGLViewDragLayer l = new YLOpenGLViewDragLayer(a);
        l.setUnlockListener(codes::add);
        target(a, l, "call", codes);
        show(a, l);
        // With no drag in progress, the broadcast alone already yields code 0.
        a.sendBroadcast(new Intent("com.eltelin.gl.unlock"));
        idle(20);
        assertEquals(List.of(0), codes);
        // The press at (240, 240) is the centre of the 200..280 target. The drag alone sends
        // nothing; only the next broadcast yields 1 instead of 0.
        gesture(l, 240, 240, W - 10, 240, W - 10, 240);
        assertEquals(List.of(0), codes);
        a.sendBroadcast(new Intent("com.eltelin.gl.unlock"));
        idle(20);
        assertEquals(List.of(0, 1), codes);
    }

    @Test
    public void glLayerIgnoresTheUnlockBroadcastOfAnotherApp() throws Exception
    {
        YLOpenGLViewDragLayer l = new YLOpenGLViewDragLayer(a);
        l.setUnlockListener(codes::add);
        show(a, l);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // createPackageContext needs the package to be installed in the shadow package manager
        // first.
        shadowOf(a.getPackageManager()).installPackage(other);
        // The same action is sent from another package's context, and the layer must not react to
        // it.
        a.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.eltelin.gl.unlock"));
        idle(20);
        assertEquals(List.of(), codes);
    }

    @Test
    public void cardLayerSelectedWithNoCursorStartsNoDrag()
    {
        CardDragLayer l = show(a, new CardDragLayer(a));
        // No cursor was ever added, so selecting a page has nothing to drag and dragState stays 0.
        l.onPageSelected(null, 0, 0);
        assertEquals(0, ResourceUtils.dragState);
    }

    @Test
    public void singleMXLayerGoneLeavesTheThemesAddedImageUsable()
    {
        // the theme's drawable as another view shows it
        BitmapDrawable image = (BitmapDrawable) ResourceUtils.loadDrawable(a.getResources(), a.getPackageName(), "click_unlock");
        SingleMXDraglayer l = new SingleMXDraglayer(a);
        l.setWallpaperConfig(new ConfigParser.CountItem(attrs()), a.getResources(), a.getPackageName());
        // The cursor covers x 20..80 and y 200..260. The press at (50, 230) is its centre, and its
        // added image uses the same name that was loaded above.
        cursor(a, l, "action", "call", "x", "20", "y", "200", "width", "60", "height", "60", "added_image", "click_unlock");
        show(a, l);
        gesture(l, 50, 230, 100, 230, 100, 230);
        // Replacing the content view takes the layer out of the window, after which the loaded
        // bitmap must still be usable.
        show(a, new View(a));
        assertFalse(image.getBitmap().isRecycled());
    }

    private TileLayout tiles()
    {
        // The image is cut into 3 rows by 2 columns, 6 cells.
        return show(a, new TileLayout(a, new ConfigParser.FrameAnimWidget(attrs("width", "90", "height", "60",
                "row_number", "3", "column_number", "2", "image_name", "wallpaper", "frame", "click_unlock")),
                a.getResources(), a.getPackageName()));
    }

    @Test
    public void tileLayoutCutsItsImageIntoFramedTiles()
    {
        // Twelve children means twice the 6 cells of the grid.
        assertEquals(12, tiles().getChildCount());
    }

    @Test
    public void tileLayoutShownAgainShowsLiveTiles()
    {
        TileLayout tiles = tiles();
        // The tiles are taken off the window and shown again, then every child must still hold an
        // unrecycled bitmap.
        show(a, new View(a));
        show(a, tiles);
        assertEquals(12, tiles.getChildCount());
        for (int i = 0; i < tiles.getChildCount(); i++)
        {
            // The cast assumes that each child is an ImageView holding a BitmapDrawable; any other
            // child throws here.
            assertFalse(((BitmapDrawable) ((ImageView) tiles.getChildAt(i)).getDrawable()).getBitmap().isRecycled());
        }
    }
}
