/*
 * Thin static wrappers over android.util.Log at the verbose, debug, info, warning and error
 * levels. String.valueOf turns a null message into the text "null" before it is logged.
 */
package com.eltelin.lockmarket.util;

import android.util.Log;

/**
 * 日志工具类，包装android.util.Log
 */
public final class Logger
{
    public static void log(String tag, String msg)
    {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warning(String tag, String msg)
    {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }
}
