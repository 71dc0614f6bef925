/*
 * Shows hours and minutes in the theme font with the src image as background. showTime gets null,
 * so the 12/24-hour system setting picks the format.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.eltelin.lockmarket.config.ConfigParser.FontWidget;

/**
 * 特殊字体的时间：用主题包的字体（font）按系统的12/24小时制显示时:分，src为背景图
 */
public class ClockWidget2 extends LockerTextView {

	public ClockWidget2(Context context, FontWidget item, Resources res, String packName) {
		super(context, item, item.color, item.size, item.alpha, res, packName);
		setFont(item.font);
		Drawable image = load(item.src);
		if (image != null) {
			setBackground(image);
		}
		showTime(null);
	}
}
