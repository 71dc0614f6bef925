/*
 * Stand-in: the analytics service's client (not served). It records the events it is given, in
 * memory, so that they can be read back; page resumes and pauses are taken and not kept.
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


    public static synchronized void onEvent(Context context, String eventId, HashMap<String, String> map)
    {
        events.add(Map.entry(eventId, map == null ? Map.of() : new HashMap<>(map)));
    }

    public static void onEvent(Context context, String eventId)
    {
        onEvent(context, eventId, null);
    }

    public static void onResume(Context context)
    {
    }

    public static void onPause(Context context)
    {
    }
}
