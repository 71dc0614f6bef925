/*
 * Shows one theme image with optional alpha. It plays its hint animation on every attach to a
 * window, repeating without end when animRepeat is non-zero.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.NumberUtils;
import com.eltelin.lockmarket.util.ResourceUtils;

/**
 * 提示图片：显示配置的图片（src、alpha），贴到窗口时播放提示动画（anim，anim_repeat非0时循环）
 */
public class HintWidget extends ImageView {

	private final boolean loaded;
	private final Animation hintAnim;

	public HintWidget(Context context, ConfigParser.ImageWidget item, Resources res, String packName) {
		super(context);
		Drawable image = ResourceUtils.loadDrawable(res, packName, item.src);
		// This is false when the layout fails or the image is missing, but the view is still set
		// up.
		loaded = ResourceUtils.applyLayout(this, item) && image != null;
		setImageDrawable(image);
		if (item.alpha != null) {
			// The resolved string is parsed as an int for setImageAlpha (0 to 255); a non-numeric
			// value throws NumberFormatException.
			setImageAlpha(Integer.parseInt(NumberUtils.resolveValue(item.alpha)));
		}
		hintAnim = ResourceUtils.loadAnimation(context, res, packName, item.anim);
		if (hintAnim != null && item.animRepeat != 0) {
			hintAnim.setRepeatCount(Animation.INFINITE);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (hintAnim != null) {
			startAnimation(hintAnim);
		}
	}
}
