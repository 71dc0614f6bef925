/*
 * Stand-in: the analytics service's client (not served). It records the events and page
 * resumes/pauses it is given, in memory, so that they can be read back.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent
{
    /** Recorded events in order: the event id, then its attributes (empty when none). */
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();
    private static int resumed;


    public static synchronized void onEvent(Context context, String eventId, HashMap<String, String> map)
    {
        events.add(Map.entry(eventId, map == null ? Map.of() : new HashMap<>(map)));
    }

    public static void onEvent(Context context, String eventId)
    {
        onEvent(context, eventId, null);
    }

    public static synchronized void onResume(Context context)
    {
        resumed++;
    }

    public static synchronized void onPause(Context context)
    {
        resumed--;
    }

    /** Pages resumed and not yet paused. */
    public static synchronized int resumedPages()
    {
        return resumed;
    }
}
