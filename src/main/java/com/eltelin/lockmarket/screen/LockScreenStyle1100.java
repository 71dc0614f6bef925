package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;

import java.util.ArrayList;

/**
 * 代码中没有该样式自己的界面：与未知类型一样使用全范围界面
 */
public final class LockScreenStyle1100 extends AllRangeScreen {

	/**
	 * Behaves exactly like AllRangeScreen: the constructor forwards the config, resources, package
	 * name, close-listener list and unlock listener, and nothing else is declared here.
	 */
	public LockScreenStyle1100(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, config, res, pkg, list, unlockListener);
	}
}
