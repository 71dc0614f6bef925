/*
 * Parameterized Robolectric tests that run the same three slide checks against each of nine drag
 * layers, 27 runs in all. layers() pairs a display name with a factory, and the runner creates one
 * instance per pair. setUp builds a fresh window and asks the factory for a layer already wired to
 * codes. slide() drives a horizontal press, move and release across mid-height, then idles and
 * steps the scroll. Some layers need more wiring than an unlock listener.
 */
package com.eltelin.lockmarket.widget.draglayer;

import static com.eltelin.lockmarket.widget.draglayer.DragLayersTest.H;
import static com.eltelin.lockmarket.widget.draglayer.DragLayersTest.W;
import static com.eltelin.lockmarket.widget.draglayer.DragLayersTest.gesture;
import static com.eltelin.lockmarket.widget.draglayer.DragLayersTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewConfiguration;

import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.widget.DragContainer;
import com.eltelin.sidemenu.SideMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Layers unlocked by a press-drag-release over the whole layer: the listener gets 0 past the threshold. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SlideLayersTest
{
    interface Factory
    {
        /**
         * A factory returns a layer that already has l as its unlock listener. r and p are the
         * activity's resources and package name.
         */
        BaseDragLayer make(Activity a, Resources r, String p, ValueListener l);
    }

    /**
     * The first array element, the layer's name, labels each run.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> layers()
    {
        return Arrays.asList(
                new Object[] { "AllRange", (Factory) (a, r, p, l) -> unlock(new AllRangeDragLayer(a), l) },
                new Object[] { "Sagittarius", (Factory) (a, r, p, l) -> unlock(new SagittariusDraglayer(a, r, p), l) },
                new Object[] { "RY3C", (Factory) (a, r, p, l) -> unlock(new SildeFullScreenRY3CDragLayer(a, r, p), l) },
                new Object[] { "S5C", (Factory) (a, r, p, l) -> unlock(new SildeFullScreenS5CDragLayer(a, r, p), l) },
                new Object[] { "Sharp", (Factory) (a, r, p, l) -> unlock(new SharpDragLayer(a, r, p), l) },
                new Object[] { "Fold", (Factory) (a, r, p, l) -> {
                    // The fold layer gets a RotateParams with nothing set.
                    BothWayFoldDragLayer d = new BothWayFoldDragLayer(a, r, p, new ConfigParser.RotateParams());
                    d.setUnlockListener(l);
                    return d;
                } },
                new Object[] { "FullScreenDivision", (Factory) (a, r, p, l) -> {
                    // These constructors take the package name before the resources, the reverse
                    // of the others.
                    FullScreenDivisionDragLayer d = new FullScreenDivisionDragLayer(a, p, r);
                    d.setUnlockListener(l);
                    return d;
                } },
                new Object[] { "ScaleDivision", (Factory) (a, r, p, l) -> {
                    ScaleDivisionDragLayer d = new ScaleDivisionDragLayer(a, p, r);
                    d.setUnlockListener(l);
                    return d;
                } },
                new Object[] { "BothWay2", (Factory) (a, r, p, l) -> {
                    BothWayDragLayer2 d = new BothWayDragLayer2(a, r, p);
                    // BothWay2 needs a 60 px drag container, added as a child and registered, and
                    // a separate 60 px drag view that is never added to the layer.
                    ConfigParser.BaseItem item = new ConfigParser.BaseItem(DragLayersTest.attrs("width", "60", "height", "60"));
                    DragContainer c = new DragContainer(a, item, r, p);
                    d.addView(c);
                    d.setDragContainer(c);
                    d.setDragView(DragLayersTest.image(a, "width", "60", "height", "60"));
                    d.setUnlockListener(l);
                    return d;
                } });
    }

    private static BaseDragLayer unlock(BaseDragLayer d, ValueListener l)
    {
        d.setUnlockListener(l);
        return d;
    }

    private final Factory factory;
    private final List<Integer> codes = new ArrayList<>();
    private Activity a;
    private BaseDragLayer layer;

    /**
     * The name only labels the run; only the factory is kept.
     */
    public SlideLayersTest(String name, Factory factory)
    {
        this.factory = factory;
    }

    @Before
    public void setUp()
    {
        ResourceUtils.dragState = 0;
        a = DragLayersTest.lockWindow();
        // Showing the layer idles 20 ms so it is attached and laid out before each test's gesture.
        layer = DragLayersTest.show(a, factory.make(a, a.getResources(), a.getPackageName(), codes::add));
    }

    private void slide(float fromX, float toX)
    {
        // Four points: DOWN at fromX, MOVE at the midpoint, MOVE at toX, UP at toX. For
        // slide(0.1W, 0.8W) the midpoint is 0.45W.
        gesture(layer, fromX, H / 2f, (fromX + toX) / 2, H / 2f, toX, H / 2f, toX, H / 2f);
        // 2000 ms lets any release animation finish before the scroll is stepped by hand.
        idle(2000);
        layer.computeScroll();
    }

    @Test
    public void slidePastTheThresholdUnlocks()
    {
        // The slide covers 70% of the width.
        slide(W * 0.1f, W * 0.8f);
        assertEquals(List.of(0), codes);
    }

    @Test
    public void shortSlideDoesNotUnlock()
    {
        // The slide covers 20% of the width.
        slide(W * 0.1f, W * 0.3f);
        assertEquals(List.of(), codes);
    }

    @Test
    public void onlyASwipeFromTheLeftEdgeTogglesTheSideMenu()
    {
        SideMenu menu = new SideMenu(a);
        layer.setSideMenu(menu);
        // A bare press and release at x 2 must not open the menu.
        gesture(layer, 2, H / 2f, 2, H / 2f);
        // A move that starts at 20% of the width, outside the left edge, must not open it either.
        slide(W * 0.2f, W * 0.3f);
        assertFalse(menu.isOpen());
        // Starting at x 2 and ending at 6 + slop covers 4 px more than the touch slop. That opens
        // the menu and sends no unlock code.
        slide(2, 6 + ViewConfiguration.get(a).getScaledTouchSlop());
        assertTrue(menu.isOpen());
        assertEquals(List.of(), codes);
    }
}
