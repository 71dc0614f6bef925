/*
 * Stand-in: the maker's side-menu module's panel (not served). A panel at the left edge that
 * toggle() opens and closes; only the members the app calls, and isOpen() for its state.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧边菜单面板：toggle()打开或关闭
 */
public class SideMenu extends FrameLayout
{
    private boolean open = false;

    public SideMenu(Context context)
    {
        super(context);
        setVisibility(View.GONE);
    }

    /** 打开或关闭菜单 */
    public void toggle()
    {
        open = !open;
        setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public boolean isOpen()
    {
        return open;
    }
}
