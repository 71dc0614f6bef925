/*
 * Checks the theme config parser and the ResourceUtils, NumberUtils and LockConfig helpers against
 * Robolectric's application context. It covers how XML nests items into containers, that malformed
 * XML or a missing theme gives null, and how values, colours and lengths are resolved. It also
 * covers how a widget's attributes become RelativeLayout params and what defaults stored choices
 * have.
 */
package com.eltelin.lockmarket.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private ConfigParser parse(String xml)
    {
        // Encodes the XML as UTF-8, since some condition values are not ASCII.
        return ResourceUtils.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), context);
    }

    @Test
    public void parsesNestedItemsIntoTheirContainers()
    {
        ConfigParser config = parse("<Locker><LockerInfo locker_type='301' sideMenu='true'/>"
                + "<BaseItem tag='a' x='screen_width/2'><FrameWidget state='press' src='p'/></BaseItem>"
                + "<Unknown/>"
                + "<StateGroup state='charging'><TextWidget color='#FF8000'/><BaseItem/></StateGroup>"
                + "<TextAnimWidget><PlainTextItem/><MoveItem><FrameWidget state='雨' src='rain'/></MoveItem>"
                + "<BaseItem condition='雨'/><ParticleWidget condition='雨'><FrameWidget src='drop'/></ParticleWidget></TextAnimWidget>"
                + "<SatelliteMenuWidget><SatelliteCenterItem/><SatelliteItem/><SatelliteItem/></SatelliteMenuWidget>"
                + "</Locker>");
        assertEquals(301, config.getLockerInfo().lockerType);
        assertTrue(config.getLockerInfo().sideMenu);
        // LockerInfo goes to its own object rather than the item list, and the unknown tag is
        // dropped, so four top-level items remain in document order.
        assertEquals(4, config.getItems().size());
        ConfigParser.BaseItem item = (ConfigParser.BaseItem) config.getItems().get(0);
        // The x expression evaluates to half the screen width, kept as a string: on a 480 px wide
        // screen, 240.
        assertEquals(String.valueOf(ResourceUtils.getScreenWidth() / 2), item.xPos);
        assertEquals("p", item.frames.get(0).src);
        ConfigParser.StateGroup group = (ConfigParser.StateGroup) config.getItems().get(1);
        // A six-digit colour gains full alpha, so #FF8000 becomes 0xFFFF8000. The TextWidget goes
        // to elements and the nested BaseItem to children.
        assertEquals(0xFFFF8000, group.elements.get(0).color);
        assertEquals(1, group.children.size());
        ConfigParser.TextAnimWidget weather = (ConfigParser.TextAnimWidget) config.getItems().get(2);
        assertNotNull(weather.plainTextItem);
        // Inside a TextAnimWidget, a MoveItem's frames are kept as state-to-src pairs. Items with
        // a condition are grouped under it in document order, so the BaseItem comes first and the
        // ParticleWidget second.
        assertEquals("rain", weather.moveItem.extras.get("雨"));
        assertEquals(2, weather.animGroups.get("雨").size());
        assertEquals("drop", ((ConfigParser.ParticleWidget) weather.animGroups.get("雨").get(1)).particleFrames.get(0).src);
        ConfigParser.SatelliteMenuWidget menu = (ConfigParser.SatelliteMenuWidget) config.getItems().get(3);
        assertNotNull(menu.centerItem);
        assertEquals(2, menu.satelliteItems.size());
    }

    @Test
    public void brokenConfigOrMissingThemeGivesNull()
    {
        // The unclosed BaseItem makes the XML malformed, which gives null rather than an
        // exception.
        assertNull(parse("<Locker><BaseItem></Locker>"));
        assertNull(ResourceUtils.parseTheme(null, context));
        assertNull(ResourceUtils.loadThemeResources(context.getPackageManager(), "no.such.theme"));
    }

    @Test
    public void resolvesValuesAndColours()
    {
        assertNull(NumberUtils.resolveValue(null));
        // 12.6 rounds to 13.
        assertEquals("13", NumberUtils.resolveValue("12.6"));
        // Operators apply strictly left to right with no precedence: 10+30 is 40, /2 is 20, *3 is
        // 60, and -25 gives 35.
        assertEquals("35", NumberUtils.resolveValue("10+30/2*3-25"));
        // A value with a unit suffix comes back unchanged.
        assertEquals("100dp", NumberUtils.resolveValue("100dp"));
        assertEquals("FF8000", NumberUtils.resolveColor("#FF8000"));
        // 0x00FF00 also ends up opaque, as 0xFF00FF00.
        assertEquals(0xFF00FF00, ConfigParser.parseColor(NumberUtils.resolveColor("0x00FF00")));
    }

    @Test
    public void lengthsAndLayoutFromConfig()
    {
        float density = context.getResources().getDisplayMetrics().density;
        // A dp length is scaled by density and rounded. fill_parent gives -1, the MATCH_PARENT
        // value, and null gives 0.
        assertEquals(Math.round(10 * density), ResourceUtils.toPixels(context, "10dp"));
        assertEquals(-1, ResourceUtils.toPixels(context, "fill_parent"));
        assertEquals(0, ResourceUtils.toPixels(context, null));
        HashMap<String, String> map = new HashMap<>();
        map.put("x", "20");
        map.put("y", "30");
        map.put("width", "40");
        map.put("align", "right|bottom");
        View view = new View(context);
        assertTrue(ResourceUtils.applyLayout(view, new ConfigParser.Widget(map)));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(40, lp.width);
        // With align right|bottom, x and y become the right and bottom margins.
        assertEquals(20, lp.rightMargin);
        assertEquals(30, lp.bottomMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        map.put("height", "0");
        // A height of 0 makes applyLayout return false, as does a null widget, yet the view keeps
        // the params from the earlier call.
        assertFalse(ResourceUtils.applyLayout(view, new ConfigParser.Widget(map)));
        assertFalse(ResourceUtils.applyLayout(view, null));
        assertNotNull(view.getLayoutParams());
    }

    @Test
    public void persistedChoicesAndTheirDefaults()
    {
        // With nothing stored, the lock package is the app's own, and clearing returns to it. The
        // wallpaper index defaults to -2 and the lock starts disabled.
        assertEquals(context.getPackageName(), ResourceUtils.getLockPackage(context));
        ResourceUtils.saveLockPackage(context, "other.theme");
        assertEquals("other.theme", ResourceUtils.getLockPackage(context));
        ResourceUtils.clearLockPackage(context);
        assertEquals(context.getPackageName(), ResourceUtils.getLockPackage(context));
        assertEquals("-2", ResourceUtils.getWallpaperIndex(context));
        assertFalse(LockConfig.isLockEnabled(context));
        LockConfig.setLockEnabled(context, true);
        assertTrue(LockConfig.isLockEnabled(context));
        assertTrue(SecurityChecker.isValid(context));
    }
}
