/*
 * Returns whether the running app's package name equals the package that holds the resource class
 * R, and false when they differ.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;

import com.eltelin.unlock.aoteman.independent.R;

/**
 * 完整性检查：运行的包必须是本应用自己的包（R所在的包）
 */
public final class SecurityChecker
{
    public static boolean isValid(Context context)
    {
        return R.class.getPackage().getName().equals(context.getPackageName());
    }
}
