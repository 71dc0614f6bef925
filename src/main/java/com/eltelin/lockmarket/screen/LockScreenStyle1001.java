/*
 * Builds a screen on a ScaleDivisionDragLayer created with the theme package and resources. Every
 * configured widget is added through addCommonWidget in config order, and then the layer is given
 * the constructor's unlock listener so that it can report the unlock itself.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.draglayer.ScaleDivisionDragLayer;

import java.util.ArrayList;

/**
 * 分块缩放界面（ScaleDivisionDragLayer）：拖动时屏幕分块缩小消失，距离够了即解锁
 */
public final class LockScreenStyle1001 extends BaseScreen {

	public LockScreenStyle1001(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, list, unlockListener);
		loadWidgets(config, res, pkg);
	}

	@Override
	protected final int loadWidgets(final ConfigParser config, final Resources res,
			final String pkg) {
		dragLayer = new ScaleDivisionDragLayer(context, pkg, res);
		dragLayer.setClickable(true);
		for (final ConfigParser.Widget item : config.getItems()) {
			addCommonWidget(item, res, pkg);
		}
		// The listener is set after widget loading completes, so the layer holds it only once
		// every widget is already in place.
		dragLayer.setUnlockListener(unlockListener);
		return 0;
	}
}
