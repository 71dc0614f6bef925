/*
 * Process-wide singleton around one KeyguardLock created from the application context. It tracks
 * two flags: lockEnabled, which comes from the settings, and keyguardDisabled, which records
 * whether this object currently has the keyguard disabled, so repeated calls never disable or
 * re-enable twice. Without force, disabling requires lockEnabled to be true and re-enabling
 * requires it to be false.
 */
package com.eltelin.lockmarket.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * 系统锁屏（KeyguardLock）管理
 */
public final class LockManager
{
    private static LockManager instance;

    private final KeyguardManager.KeyguardLock keyguardLock;
    private boolean lockEnabled = false;
    private boolean keyguardDisabled = false;

    private LockManager(Context context)
    {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock(context.getPackageName());
    }

    public static synchronized LockManager getInstance(Context context)
    {
        if (instance == null)
        {
            // Using the application context keeps the singleton from holding on to an activity.
            instance = new LockManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setLockEnabled(boolean enabled)
    {
        lockEnabled = enabled;
    }

    public boolean isKeyguardDisabled()
    {
        return keyguardDisabled;
    }

    /**
     * 关闭系统锁屏
     * @param force true时不管锁屏开关
     */
    public void disableKeyguard(boolean force)
    {
        if ((force || lockEnabled) && !keyguardDisabled)
        {
            keyguardLock.disableKeyguard();
            keyguardDisabled = true;
        }
    }

    /**
     * 恢复系统锁屏
     * @param force true时不管锁屏开关；否则只在锁屏关闭时恢复
     */
    public void reenableKeyguard(boolean force)
    {
        // Example: with lockEnabled true and force false, a keyguard this object disabled stays
        // disabled; passing force true restores it.
        if ((force || !lockEnabled) && keyguardDisabled)
        {
            keyguardLock.reenableKeyguard();
            keyguardDisabled = false;
        }
    }
}
