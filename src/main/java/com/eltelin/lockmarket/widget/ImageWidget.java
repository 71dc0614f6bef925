/*
 * Shows the item's text in the theme font. When format is set, it shows the current time instead,
 * refreshed by the parent's time receiver.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.ConfigParser.FontLabelItem;

/**
 * 特殊字体的文字：用主题包的字体（font）显示text；设置了format时显示按它格式化的当前日期时间
 */
public class ImageWidget extends LockerTextView {

	public ImageWidget(Context context, FontLabelItem item, Resources res, String packName) {
		super(context, item, res, packName);
		setFont(item.font);
		if (item.format != null) {
			showTime(item.format);
		}
	}
}
