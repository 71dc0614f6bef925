/*
 * Reads and writes two booleans in the private lock_config preferences file. Lock enabled defaults
 * to false and custom layout defaults to true. Every write uses commit, which blocks until the
 * data is saved. prefs and PREFS are package-visible so that ResourceUtils can store its values in
 * the same file.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 锁屏开关等持久化设置
 */
public final class LockConfig
{
    static final String PREFS = "lock_config";
    private static final String KEY_ENABLED = "lock_enabled";
    private static final String KEY_CUSTOM_LAYOUT = "custom_layout";


    static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLockEnabled(Context context)
    {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setLockEnabled(Context context, boolean enabled)
    {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    /**
     * 是否用LockContainerView包裹锁屏（提示条、侧边菜单）
     */
    public static boolean useCustomLayout(Context context)
    {
        return prefs(context).getBoolean(KEY_CUSTOM_LAYOUT, true);
    }

    public static void setUseCustomLayout(Context context, boolean custom)
    {
        prefs(context).edit().putBoolean(KEY_CUSTOM_LAYOUT, custom).commit();
    }
}
