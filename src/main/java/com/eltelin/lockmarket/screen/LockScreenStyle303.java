/*
 * After AllRangeScreen builds the layer, each item whose class is exactly SatelliteMenuWidget
 * becomes a SatelliteMenu stored in arcMenu. A menu that reports itself enabled gets the layer as
 * its callback and is added to it.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.arcmenu.SatelliteMenu;
import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;

import java.util.ArrayList;

/**
 * 扇形菜单界面：全范围界面加上扇形展开的菜单（SatelliteMenuWidget），菜单项换图层的壁纸
 */
public final class LockScreenStyle303 extends AllRangeScreen {

	public LockScreenStyle303(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, config, res, pkg, list, unlockListener);
		for (final ConfigParser.Widget item : config.getItems()) {
			if (item.getClass() == ConfigParser.SatelliteMenuWidget.class) {
				// If the config has more than one such item, arcMenu ends up pointing to the last
				// menu created, even a disabled one. Each enabled menu still stays on the layer.
				arcMenu = new SatelliteMenu(context,
						(ConfigParser.SatelliteMenuWidget) item, res, pkg);
				if (arcMenu.isMenuEnabled()) {
					arcMenu.setCallback(dragLayer);
					dragLayer.addView(arcMenu);
				}
			}
		}
	}
}
