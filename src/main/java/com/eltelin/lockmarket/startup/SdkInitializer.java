/*
 * Records an app_start event through MobclickAgent using the application context, then immediately
 * sends MSG_INITIALIZED to the given handler. The call is synchronous, and the handler must not be
 * null.
 */
package com.eltelin.lockmarket.startup;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

/**
 * 第三方SDK初始化：统计服务记下应用启动，结果通过handler告知
 */
public final class SdkInitializer
{
    /** handler收到的消息：初始化完成 */
    public static final int MSG_INITIALIZED = 1;


    public static void init(Context context, Handler handler)
    {
        MobclickAgent.onEvent(context.getApplicationContext(), "app_start");
        handler.sendEmptyMessage(MSG_INITIALIZED);
    }
}
