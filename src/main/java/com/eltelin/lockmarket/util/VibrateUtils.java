/*
 * Static helpers for vibration, checking whether external storage is mounted, reading assets,
 * copying a stream to a file and launching the package installer. openAsset and copyToFile chain
 * naturally: a null stream from a missing asset makes copyToFile return -1 without touching the
 * file. Errors are logged rather than thrown.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 振动、SD卡、asset复制和安装工具类
 */
public final class VibrateUtils
{
    /** 开机广播已启动守护服务 */
    public static boolean bootCompleted = false;


    public static void vibrate(Context context, long milliseconds)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService may return null, for example on devices without a vibrator service, so
        // that case is skipped.
        if (vibrator != null)
        {
            vibrator.vibrate(milliseconds);
        }
    }

    public static boolean isSdCardMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return asset的输入流，没有时为null
     */
    public static InputStream openAsset(Context context, String name)
    {
        // Failure to open, such as a missing asset name, is logged and turned into null.
        try
        {
            return context.getAssets().open(name);
        }
        catch (IOException e)
        {
            Logger.error("VibrateUtils", "openAsset " + name + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 把输入流写入文件
     * @return 0成功，-1失败
     */
    public static int copyToFile(InputStream in, File file)
    {
        // Null input returns -1 before the output file is created, so no empty file is left
        // behind.
        if (in == null)
        {
            return -1;
        }
        // Both the given stream and the file stream are closed on exit, so callers must not reuse
        // the input afterwards.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. Using > 0 also stops on a 0-byte read.
            while ((n = input.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            return 0;
        }
        catch (IOException e)
        {
            Logger.error("VibrateUtils", "copyToFile " + file + ": " + e.getMessage());
            return -1;
        }
    }

    public static void installApk(Context context, String path)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
