/*
 * Image view that a drag layer slides sideways. moveTo changes only the horizontal translation and
 * leaves the layout position unchanged.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.ConfigParser.BaseItem;

/**
 * 拖动容器（只能向左向右拖动）：显示配置的图片，随图层的手指水平移动
 */
public class DragContainer extends ConfigImageView {

	public DragContainer(Context context, BaseItem item, Resources res, String packName) {
		super(context, item, res, packName);
	}

	/**
	 * @param x 相对原位置的水平偏移，0为原位置
	 */
	public final void moveTo(int x) {
		setTranslationX(x);
	}
}
