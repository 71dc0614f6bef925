/*
 * Parameterized over every locker type. Each row gives the type, the screen's constructor, the
 * expected class names of the drag layer's children in order, a gesture as start x, start y, end
 * x, end y, and the only code the listener may receive. show loads themes/<type>.xml, builds the
 * screen with a listener that appends to codes, and lays it out at the screen size. Each test then
 * dispatches down, move, move and up, runs a few frames, and compares the codes it collected.
 */
package com.eltelin.lockmarket.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.LockerDaemonService;
import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.TestThemes;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every locker type: the screen the activities build for a config of that type holds the
 * configured widgets on its layer, and the layer's gesture sends the unlock code. The configs
 * (src/test/resources/themes) place widgets in pixels on the 320 x 470 screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class LockScreensTest
{
    /** The activities' constructor call. */
    interface Screen
    {
        /**
         * The signature matches the screen constructors, so each row can pass a constructor
         * reference.
         */
        BaseScreen create(Context c, ConfigParser p, Resources r, String pkg,
                ArrayList<CloseListener> widgets, ValueListener listener);
    }

    /**
     * The names are simple class names joined by commas, and they must match the layer's children
     * in order and count.
     */
    private static final String CURSOR = "MsgImageView,BaseCursorView,LockerTargetView";
    private static final String PINWHEEL = "MsgImageView";
    /** Cursor centre onto the target centre; the same line is the slide of the slide layers. */
    private static final int[] ACROSS = {40, 220, 270, 220};

    @Parameters(name = "{0}")
    public static List<Object[]> types()
    {
        // A column's value is compared as given: the widget string must equal the joined child
        // names exactly, and the code must be the only value the listener receives after the full
        // gesture.
        return Arrays.asList(new Object[][] {
                {100, (Screen) LockScreenStyle100::new, CURSOR, ACROSS, 1},
                {102, (Screen) TrackScreenLoader::new, "MsgImageView,CursorView,LockerTargetView", ACROSS, 1},
                {104, (Screen) SagittariusScreen::new, CURSOR, ACROSS, 1},
                {105, (Screen) PowderBoxScreen::new, CURSOR, ACROSS, 1},
                {106, (Screen) SingleZipperScreen::new, CURSOR, ACROSS, 1},
                {200, (Screen) BothWayDragScreen::new, CURSOR, ACROSS, 1},
                {300, (Screen) LockScreenStyle300::new, CURSOR, ACROSS, 1},
                {301, (Screen) CardDragScreen::new, CURSOR, ACROSS, 1},
                {107, (Screen) LockScreenStyle107::new, PINWHEEL, ACROSS, 0},
                {108, (Screen) LockScreenStyle108::new, PINWHEEL, ACROSS, 0},
                {109, (Screen) LockScreenStyle109::new, PINWHEEL, ACROSS, 0},
                {400, (Screen) LockScreenStyle400::new, PINWHEEL, ACROSS, 0},
                {500, (Screen) AllRangeScreen::new, PINWHEEL, ACROSS, 0},
                {600, (Screen) LockScreenStyle600::new, PINWHEEL, ACROSS, 0},
                {800, (Screen) LockScreenStyle800::new, PINWHEEL, ACROSS, 0},
                {1100, (Screen) LockScreenStyle1100::new, PINWHEEL, ACROSS, 0},
                {1200, (Screen) LockScreenStyle1200::new, PINWHEEL, ACROSS, 0},
                {1400, (Screen) LockScreenStyle1400::new, PINWHEEL, ACROSS, 0},
                {303, (Screen) LockScreenStyle303::new, "MsgImageView,SatelliteMenu", ACROSS, 0},
                {1002, (Screen) LockScreenStyle1002::new, "MsgImageView,TileLayout", ACROSS, 0},
                {201, (Screen) BothWayFoldScreen::new, PINWHEEL, ACROSS, 0},
                {502, (Screen) BothWayS5Screen::new, PINWHEEL, ACROSS, 0},
                {1300, (Screen) BothWayScreen2::new, PINWHEEL, ACROSS, 0},
                {1000, (Screen) LockScreenStyle1000::new, PINWHEEL, ACROSS, 0},
                {1001, (Screen) LockScreenStyle1001::new, PINWHEEL, ACROSS, 0},
                // a slide that starts on the camera image opens the camera
                {501, (Screen) BothWayRY3Screen::new, PINWHEEL, ACROSS, 4},
                // the rainbow image in the left third dragged past half the width
                {110, (Screen) BothWayRainbowScreen::new, "DragContainer,MsgImageView", ACROSS, 0},
                // the cursor pushed up until it meets the image with its tag
                {111, (Screen) BothWayScreen::new, "MsgImageView,BaseCursorView", new int[] {160, 420, 160, 20}, 1},
                // the trail pulled out of the bottom-left corner
                {101, (Screen) LockScreenStyle101::new, "MsgImageView,TrailView", new int[] {24, 446, 270, 220}, 0},
                // the touch picks the target, the GL view's broadcast triggers it
                {900, (Screen) OpenGLScreen::new, CURSOR, new int[] {270, 220, 40, 220}, 1},
        });
    }

    private final int type;
    private final Screen screen;
    private final String widgets;
    private final int[] gesture;
    private final int code;
    /**
     * The runner creates a new instance for each test, so the list starts empty every time.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private Activity activity;

    public LockScreensTest(int type, Screen screen, String widgets, int[] gesture, int code)
    {
        this.type = type;
        this.screen = screen;
        this.widgets = widgets;
        this.gesture = gesture;
        this.code = code;
    }

    @Before
    public void resetStatics()
    {
        // dragState and lockWallpaper are statics that outlive a test. dragState is reset here
        // because the short-gesture test asserts it is 0 afterwards.
        ResourceUtils.dragState = 0;
        LockerDaemonService.lockWallpaper = null;
    }

    @Test
    public void showsItsWidgetsAndItsGestureUnlocks() throws Exception
    {
        BaseScreen view = show();
        BaseDragLayer layer = view.dragLayer;
        // The drag layer must be the screen's first child.
        assertSame(layer, view.getChildAt(0));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < layer.getChildCount(); i++)
        {
            names.add(layer.getChildAt(i).getClass().getSimpleName());
        }
        assertEquals(widgets, String.join(",", names));

        // The full gesture ends at the row's end point.
        drag(view, gesture[2], gesture[3]);
        if (view instanceof OpenGLScreen)
        {
            // the GL view reports its unlock by broadcast
            activity.sendBroadcast(new Intent("com.eltelin.gl.unlock"));
        }
        // Frames run after any broadcast, so anything the broadcast posts to the main looper is
        // handled before the codes are read.
        frames(view);
        assertEquals(Collections.singletonList(code), codes);
    }

    @Test
    public void aGestureStoppedAFifthOfTheWayDoesNotUnlock() throws Exception
    {
        BaseScreen view = show();
        // Integer division stops the gesture a fifth of the way. For ACROSS this gives x = 40 +
        // 230 / 5 = 86 and y = 220 + 0 = 220.
        drag(view, gesture[0] + (gesture[2] - gesture[0]) / 5, gesture[1] + (gesture[3] - gesture[1]) / 5);
        frames(view);
        assertEquals(Collections.emptyList(), codes);
        assertEquals(0, ResourceUtils.dragState);
    }

    /** Builds the screen as the activities do and shows it at the screen size. */
    private BaseScreen show() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigParser config = TestThemes.load("themes/" + type + ".xml", activity);
        // The loaded config must declare the row's type. Otherwise the screen would be built for a
        // config of another type.
        assertEquals(type, config.getLockerInfo().lockerType);
        BaseScreen view = screen.create(activity, config, activity.getResources(),
                activity.getPackageName(), new ArrayList<CloseListener>(), codes::add);
        activity.setContentView(view);
        layout(view);
        return view;
    }

    /** From the gesture's start to (x, y). */
    private void drag(BaseScreen view, int x, int y)
    {
        // The gesture is a down, a move that stays on the press point, a move to the end, and an
        // up at the end.
        touch(view, MotionEvent.ACTION_DOWN, gesture[0], gesture[1]);
        touch(view, MotionEvent.ACTION_MOVE, gesture[0], gesture[1]);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The scrolling layers finish on later frames. */
    private static void frames(BaseScreen view)
    {
        // Five rounds of 300 ms move the looper 1.5 s forward. After each round computeScroll is
        // called directly, so that scroller-driven layers advance.
        for (int i = 0; i < 5; i++)
        {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            view.dragLayer.computeScroll();
        }
    }

    private static void layout(View view)
    {
        // Both specs are EXACTLY at ResourceUtils' screen size, so the screen fills the same area
        // that the configs place widgets on.
        view.measure(View.MeasureSpec.makeMeasureSpec(ResourceUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ResourceUtils.getScreenHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, ResourceUtils.getScreenWidth(), ResourceUtils.getScreenHeight());
    }

    private static void touch(View view, int action, int x, int y)
    {
        // The down time is 0 and the meta state is 0. Each event is recycled after dispatch, and
        // the view is laid out again so that widgets moved by the event take their new places.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        layout(view);
    }
}
