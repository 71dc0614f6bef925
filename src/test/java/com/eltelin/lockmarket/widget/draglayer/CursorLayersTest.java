/*
 * Runs the same cursor-and-target tests over nine drag layer types, each built by a factory from
 * an Activity. setUp resets dragState and makes a layer on a lock window. It places an "sms"
 * target and a range-limited cursor through DragLayersTest's helpers, then shows the layer. Each
 * test plays touch gestures on the layer and checks the codes collected, the side menu or the
 * target's onShow calls.
 */
package com.eltelin.lockmarket.widget.draglayer;

import static com.eltelin.lockmarket.widget.draglayer.DragLayersTest.gesture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.sidemenu.SideMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Layers unlocked by dragging a cursor onto a target, which sends its action's code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CursorLayersTest
{
    /**
     * The first element is the test name the runner shows; SagittariusDraglayer is the one type
     * that also takes resources and a package name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> layers()
    {
        return Arrays.asList(
                new Object[] { "AllRange", (Function<Activity, BaseDragLayer>) AllRangeDragLayer::new },
                new Object[] { "BothWay", (Function<Activity, BaseDragLayer>) BothWayDragLayer::new },
                new Object[] { "PowderBox", (Function<Activity, BaseDragLayer>) PowderBoxDragLayer::new },
                new Object[] { "Sagittarius", (Function<Activity, BaseDragLayer>) a -> new SagittariusDraglayer(a, a.getResources(), a.getPackageName()) },
                new Object[] { "Card", (Function<Activity, BaseDragLayer>) CardDragLayer::new },
                new Object[] { "Division", (Function<Activity, BaseDragLayer>) DivisionDraglayer::new },
                new Object[] { "SingleMX", (Function<Activity, BaseDragLayer>) SingleMXDraglayer::new },
                new Object[] { "SingleTrack", (Function<Activity, BaseDragLayer>) SingleTrackDragLayer::new },
                new Object[] { "Sliding", (Function<Activity, BaseDragLayer>) SlidingDragLayer::new });
    }

    private final Function<Activity, BaseDragLayer> factory;
    /**
     * Codes sent by the target, collected through the helper in setUp.
     */
    private final List<Integer> codes = new ArrayList<>();
    private BaseDragLayer layer;
    private BaseCursorView cursor;

    public CursorLayersTest(String name, Function<Activity, BaseDragLayer> factory)
    {
        this.factory = factory;
    }

    @Before
    public void setUp()
    {
        // dragState is static, so a drag left open by an earlier test would otherwise carry over.
        ResourceUtils.dragState = 0;
        Activity a = DragLayersTest.lockWindow();
        layer = factory.apply(a);
        // an "sms" target at (200, 200), 80 px; a 60 px cursor at (20, 200) held to 250 px rightwards
        DragLayersTest.target(a, layer, "sms", codes);
        // The layer itself is passed as the cursor's PageChangeListener, so every layer type here
        // must implement that interface, or the cast throws ClassCastException.
        cursor = DragLayersTest.cursor(a, (PageChangeListener) layer,
                "x", "20", "y", "200", "width", "60", "height", "60", "range", "250");
        DragLayersTest.show(a, layer);
    }

    @Test
    public void cursorDroppedOnTheTargetSendsItsCode()
    {
        // Starts at (50, 230), the cursor's centre, and ends at (240, 240), inside the target's
        // 200 to 280 square; "sms" sends code 2.
        gesture(layer, 50, 230, 100, 230, 240, 240, 240, 240);
        assertEquals(List.of(2), codes);
        assertEquals(0, ResourceUtils.dragState);
    }

    @Test
    public void cursorDroppedShortOfTheTargetSendsNothing()
    {
        // Ends at (120, 230), well left of the target's x of 200.
        gesture(layer, 50, 230, 80, 230, 120, 230, 120, 230);
        assertEquals(List.of(), codes);
        assertEquals(0, ResourceUtils.dragState);
    }

    @Test
    public void edgeSwipeOutsideTheCursorTogglesTheSideMenu()
    {
        SideMenu menu = new SideMenu(layer.getContext());
        layer.setSideMenu(menu);
        // Starts at x 2, left of the cursor's x of 20, so the swipe goes to the side menu.
        gesture(layer, 2, 400, 40, 400, 40, 400);
        assertTrue(menu.isOpen());
        assertEquals(List.of(), codes);
    }

    @Test
    public void anEdgePressLiftedLeavesTheLaterCursorDragWithoutTheSideMenu()
    {
        SideMenu menu = new SideMenu(layer.getContext());
        layer.setSideMenu(menu);
        // An edge press released in place must not leave the menu waiting for the next gesture.
        gesture(layer, 2, 400, 2, 400);
        gesture(layer, 50, 230, 80, 230, 120, 230, 120, 230);
        assertFalse(menu.isOpen());
    }

    @Test
    public void aSecondDragOntoTheTargetShowsItAgain()
    {
        List<Integer> shown = new ArrayList<>();
        // A second target placed over the first, counting onShow calls.
        layer.addView(new LockerTargetView(layer.getContext(), new ConfigParser.AnimItem(DragLayersTest.attrs("x", "200",
                "y", "200", "width", "80", "height", "80")), layer.getResources(), layer.getContext().getPackageName(), layer)
        {
            @Override
            public void onShow()
            {
                shown.add(1);
            }
        });
        gesture(layer, 50, 230, 100, 230, 240, 240, 240, 240);
        // The cursor's centre after the first drop, since the cursor is a 60 px square.
        float x = cursor.getLeft() + 30, y = cursor.getTop() + 30;
        gesture(layer, x, y, x + 10, y, 240, 240, 240, 240);
        // onShow must run once for each drag onto the target.
        assertEquals(List.of(1, 1), shown);
    }
}
