/*
 * Builds a screen on a SingleMXDraglayer and adds every configured widget through addCommonWidget.
 * Widgets that actually produced a view and have moveChanges set are recorded by their position in
 * the layer, and the whole map is handed to the layer once all widgets are loaded.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.draglayer.SingleMXDraglayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单光标界面（SingleMXDraglayer）：光标拖到目标上触发目标的动作，
 * 配置了moveChanges的控件随光标位置变化
 */
public final class LockScreenStyle100 extends BaseScreen {

	public LockScreenStyle100(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, list, unlockListener);
		loadWidgets(config, res, pkg);
	}

	@Override
	protected final int loadWidgets(final ConfigParser config, final Resources res,
			final String pkg) {
		dragLayer = new SingleMXDraglayer(context);
		dragLayer.setClickable(true);
		// 键为图层中从1开始的子View序号
		final HashMap<Integer, ConfigParser.Widget> changeViews = new HashMap<Integer, ConfigParser.Widget>();
		for (final ConfigParser.Widget item : config.getItems()) {
			final int count = dragLayer.getChildCount();
			addCommonWidget(item, res, pkg);
			// Comparing the child count before and after detects whether addCommonWidget really
			// added a view; a widget that added nothing, or has empty moveChanges, is skipped. For
			// example, 3 children before and 4 after gives key 4 for this item, which is the new
			// child at index 3.
			if (dragLayer.getChildCount() > count && !TextUtils.isEmpty(item.moveChanges)) {
				changeViews.put(dragLayer.getChildCount(), item);
			}
		}
		((SingleMXDraglayer) dragLayer).setChangeViews(changeViews);
		return 0;
	}
}
