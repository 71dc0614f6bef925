/*
 * Measures time with elapsedRealtime, which keeps counting during deep sleep. The start time is
 * static, so a single timer is shared across the process, and it begins counting when the class
 * loads.
 */
package com.eltelin.lockmarket.util;

import android.os.SystemClock;

/**
 * 锁屏显示计时：start在锁屏结束时重新开始计时，stop在解锁跳转前取出显示时长
 */
public final class ActivityTimer
{
    private static long startTime = SystemClock.elapsedRealtime();


    public static void start()
    {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return 从上次start起经过的毫秒数
     */
    public static long stop()
    {
        long duration = SystemClock.elapsedRealtime() - startTime;
        Logger.debug("ActivityTimer", "lock shown for " + duration + " ms");
        return duration;
    }
}
