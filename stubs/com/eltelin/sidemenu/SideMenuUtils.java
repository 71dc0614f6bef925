/*
 * Stand-in: the maker's side-menu module's helpers (not served): the drag distance that opens the
 * menu and the width of the left edge where a press arms it, both in pixels of the display.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * 侧边菜单工具
 */
public final class SideMenuUtils
{
    /** 左边缘区域宽度（dp） */
    private static final int EDGE_WIDTH_DP = 24;


    /** 打开菜单所需的最小拖动距离（像素） */
    public static int getTouchSlop(Context context)
    {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 按下时可打开菜单的左边缘宽度（像素） */
    public static int getEdgeWidth(Context context)
    {
        return (int) (EDGE_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
