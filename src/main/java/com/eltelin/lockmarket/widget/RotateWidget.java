package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;

import com.eltelin.lockmarket.config.ConfigParser.FontTextItem;

import java.util.Calendar;

/**
 * 旋转时钟：用主题包的字体（font）按format显示当前时间，背景表盘（src）随分钟转动，每分钟6度
 */
public class RotateWidget extends LockerTextView {

	private RotateDrawable dial;

	public RotateWidget(Context context, FontTextItem item, Resources res, String packName) {
		super(context, item, res, packName);
		setFont(item.font);
		Drawable image = load(item.src);
		if (image != null) {
			dial = new RotateDrawable();
			dial.setDrawable(image);
			setBackground(dial);
		}
		showTime(item.format);
	}

	@Override
	protected void refreshTime() {
		super.refreshTime();
		if (dial != null) {
			// RotateDrawable maps levels 0–10000 onto 0–360 degrees by default. Minute 15 gives
			// level 2500, a quarter turn, which is 6 degrees per minute.
			dial.setLevel(Calendar.getInstance().get(Calendar.MINUTE) * 10000 / 60);
		}
	}
}
