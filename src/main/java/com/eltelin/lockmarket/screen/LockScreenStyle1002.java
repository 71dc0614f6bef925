/*
 * Lets AllRangeScreen build the layer and the common widgets first, then makes a second pass over
 * the config items. Each item whose class is exactly FrameAnimWidget becomes a TileLayout, which
 * is added on top of the layer's existing children, but only when isLoaded reports true.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.draglayer.TileLayout;

import java.util.ArrayList;

/**
 * 分块动画界面：全范围界面加上分块图片控件（FrameAnimWidget）
 */
public final class LockScreenStyle1002 extends AllRangeScreen {

	public LockScreenStyle1002(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, config, res, pkg, list, unlockListener);
		for (final ConfigParser.Widget item : config.getItems()) {
			// The class is compared exactly, not with instanceof, so subclasses of FrameAnimWidget
			// are not picked up here.
			if (item.getClass() == ConfigParser.FrameAnimWidget.class) {
				final TileLayout tiles = new TileLayout(context,
						(ConfigParser.FrameAnimWidget) item, res, pkg);
				if (tiles.isLoaded()) {
					dragLayer.addView(tiles);
				}
			}
		}
	}
}
