/*
 * Builds a screen on a plain DivisionDraglayer. The layer is made clickable and every configured
 * item goes through addCommonWidget in config order. Unlike the other division-layer styles, no
 * unlock listener or change map is handed to the layer here.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.draglayer.DivisionDraglayer;

import java.util.ArrayList;

/**
 * 无倾斜的光标界面（DivisionDraglayer）：光标拖到目标上触发目标的动作
 */
public final class LockScreenStyle300 extends BaseScreen {

	public LockScreenStyle300(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, list, unlockListener);
		loadWidgets(config, res, pkg);
	}

	@Override
	protected final int loadWidgets(final ConfigParser config, final Resources res,
			final String pkg) {
		dragLayer = new DivisionDraglayer(context);
		dragLayer.setClickable(true);
		for (final ConfigParser.Widget item : config.getItems()) {
			addCommonWidget(item, res, pkg);
		}
		// The return value is fixed at 0, and the constructor ignores whatever this method
		// returns.
		return 0;
	}
}
