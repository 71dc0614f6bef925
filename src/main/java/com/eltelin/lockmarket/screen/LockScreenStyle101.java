/*
 * Extends AllRangeScreen with a drag trail. After the base class builds the layer, this collects
 * the MsgImageView children already on it, then turns each ContainerItem in the config into a
 * TrailView wired to the layer, to those images and to the unlock listener. A trail that reports
 * itself unsupported is dropped, and the layer then keeps its own unlock listener.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.widget.MsgImageView;
import com.eltelin.lockmarket.widget.TrailView;

import java.util.ArrayList;

/**
 * 轨迹界面：全范围界面加上轨迹控件（ContainerItem），从左下角拖出的轨迹够长即解锁
 */
public final class LockScreenStyle101 extends AllRangeScreen {

	public LockScreenStyle101(final Context context, final ConfigParser config,
			final Resources res, final String pkg,
			final ArrayList<CloseListener> list, final ValueListener unlockListener) {
		super(context, config, res, pkg, list, unlockListener);
		// 拖动开始和结束时通知图层上的图片
		final ArrayList<MsgImageView> images = new ArrayList<MsgImageView>();
		// Only children present before any trail is added are scanned, so every trail shares this
		// same list of images.
		for (int i = 0; i < dragLayer.getChildCount(); i++) {
			if (dragLayer.getChildAt(i) instanceof MsgImageView) {
				images.add((MsgImageView) dragLayer.getChildAt(i));
			}
		}
		for (final ConfigParser.Widget item : config.getItems()) {
			if (item.getClass() == ConfigParser.ContainerItem.class) {
				final TrailView trail = new TrailView(context,
						(ConfigParser.ContainerItem) item, res, pkg);
				if (trail.getSupported()) {
					trail.setDragLayer(dragLayer);
					trail.setDragListeners(images);
					trail.setCallback(unlockListener);
					dragLayer.addView(trail);
					// 轨迹把每个触摸事件也交给图层：解锁只由轨迹发出，图层的整层滑动不再重复解锁
					dragLayer.setUnlockListener(null);
				}
			}
		}
	}
}
