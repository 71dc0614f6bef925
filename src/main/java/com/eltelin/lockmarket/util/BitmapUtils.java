/*
 * Small static bitmap helpers plus a single cached bitmap slot. setCachedBitmap recycles whatever
 * it replaces, so a bitmap handed to it must not be used elsewhere once it has been replaced.
 */
package com.eltelin.lockmarket.util;

import android.graphics.Bitmap;

/**
 * 位图工具类
 */
public final class BitmapUtils
{
    /** 缓存的壁纸位图 */
    private static Bitmap cachedBitmap;


    /**
     * @return 可修改的ARGB_8888副本，null仍为null
     */
    public static Bitmap prepare(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * 缩放到屏幕大小
     */
    public static Bitmap scaleToScreen(Bitmap bitmap)
    {
        int width = ResourceUtils.getScreenWidth();
        int height = ResourceUtils.getScreenHeight();
        // If the input is null, or the screen size reads as 0 or less, the bitmap is returned as
        // is, without scaling.
        if (bitmap == null || width <= 0 || height <= 0)
        {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void recycle(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }

    /**
     * 替换缓存位图，旧的回收；null清空缓存
     */
    public static void setCachedBitmap(Bitmap bitmap)
    {
        // Recycling is skipped when the same bitmap is set again, which keeps the cached bitmap
        // usable.
        if (cachedBitmap != bitmap)
        {
            recycle(cachedBitmap);
        }
        cachedBitmap = bitmap;
    }
}
