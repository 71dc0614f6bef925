/*
 * Checks the WeatherView that the app's own theme places on its lock screen. showLockScreen writes
 * a weather row through the weather provider and builds an AllRangeScreen from the theme parsed
 * out of the app's resources. It attaches the screen to an activity and lets the main looper run
 * before locating the single WeatherView. The tests then inspect that view's text views and the
 * resource its one icon was created from.
 */
package com.eltelin.lockmarket.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.unlock.aoteman.independent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherViewTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's own theme on its lock screen, with the stored weather. */
    private WeatherView showLockScreen(String condition)
    {
        ContentValues values = new ContentValues();
        values.put("city", "杭州");
        values.put("code", "101210101");
        values.put("condition", condition);
        values.put("temp", "12°~21°");
        // The update time is the current time in milliseconds, stored as a string.
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        context.getContentResolver().update(ElteLinWeatherProvider.CONTENT_URI, values, null, null);
        AllRangeScreen screen = new AllRangeScreen(context,
                ResourceUtils.parseTheme(context.getResources(), context), context.getResources(),
                context.getPackageName(), new ArrayList<>(), code -> { });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(screen);
        // Advances the main looper 600 ms so that posted and delayed work has run before the view
        // tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<View> found = new ArrayList<>();
        collect(screen, WeatherView.class, found);
        // Exactly one WeatherView must exist in the screen, or the test fails here.
        assertEquals(1, found.size());
        return (WeatherView) found.get(0);
    }

    /**
     * Depth-first search that adds the view itself when it matches, then recurses into every child
     * of a ViewGroup in child order.
     */
    private static void collect(View view, Class<?> type, List<View> out)
    {
        if (type.isInstance(view))
        {
            out.add(view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Requires exactly one ImageView anywhere under the view and returns the resource id that
     * Robolectric's drawable shadow recorded when its drawable was loaded.
     */
    private int iconOf(WeatherView view)
    {
        List<View> icons = new ArrayList<>();
        collect(view, ImageView.class, icons);
        assertEquals(1, icons.size());
        return shadowOf(((ImageView) icons.get(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredWeather()
    {
        WeatherView view = showLockScreen("小雨转晴");
        List<View> texts = new ArrayList<>();
        collect(view, TextView.class, texts);
        List<String> shown = new ArrayList<>();
        for (View t : texts)
        {
            shown.add(((TextView) t).getText().toString());
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("杭州", "12°~21°", "小雨转晴")));
        // For this condition the icon must be weather_rain.
        assertEquals(R.drawable.weather_rain, iconOf(view));
    }

    @Test
    public void aConditionWithoutItsIconShowsTheCloudyOne()
    {
        assertEquals(R.drawable.weather_cloud, iconOf(showLockScreen("阴")));
    }

    @Test
    public void showingAgainDoesNotStackTheViews()
    {
        WeatherView view = showLockScreen("晴");
        int children = view.getChildCount();
        // Message 1 to the view's handler makes it show the weather again; the child count must
        // stay what it was before.
        view.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, view.getChildCount());
    }

    @Test
    public void aConfigWithoutMoveItemShowsTheTextsWithoutIcon()
    {
        showLockScreen("晴");
        ConfigParser.TextAnimWidget config = null;
        // The loop keeps the last TextAnimWidget in the parsed theme's items.
        for (ConfigParser.Widget item : ResourceUtils.parseTheme(context.getResources(), context).getItems())
        {
            if (item instanceof ConfigParser.TextAnimWidget)
            {
                config = (ConfigParser.TextAnimWidget) item;
            }
        }
        // With moveItem cleared, the view is expected to build three text views and no ImageView.
        config.moveItem = null;
        WeatherView view = new WeatherView(context, config, context.getResources(), context.getPackageName());
        view.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> texts = new ArrayList<>();
        collect(view, TextView.class, texts);
        assertEquals(3, texts.size());
        List<View> icons = new ArrayList<>();
        collect(view, ImageView.class, icons);
        assertEquals(0, icons.size());
    }
}
