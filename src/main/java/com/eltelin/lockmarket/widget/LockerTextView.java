/*
 * Base text view built from a theme config. The protected constructor sets layout, colour, size, a
 * clipped background, alpha and three animations; the public one adds text, action, level format,
 * the pressed flag, shadow and side images. Subclasses call showTime, and while the view is
 * attached a receiver refreshes the time on tick, time change and timezone change. update shows a
 * level, setVisible combines the requested visibility with pressedMode, and the drag callbacks
 * start or clear animations.
 */
package com.eltelin.lockmarket.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.config.ConfigParser.TextWidget;
import com.eltelin.lockmarket.config.ConfigParser.Widget;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.NumberUtils;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按配置生成的文字控件：文字、颜色、大小、透明度、阴影、四周图片；电量条按电量裁剪背景；
 * 设置了时间格式的子类显示当前时间并随系统时间刷新
 */
public class LockerTextView extends TextView implements CloseListener, PageScrollCallback {

	protected final Resources resources;
	protected final String themeName;
	private final boolean loaded;
	private boolean visible = true;
	private String action;
	private String format;
	private String pressed;
	/** 背景，电量条按电量裁剪 */
	private ClipDrawable levelDrawable;
	/** anim：贴到窗口时的动画；show_anim：拖动开始；hide_anim：拖动结束 */
	private final Animation showAnimation, dragAnimation, resetAnimation;
	/** 时间格式（SimpleDateFormat），非空时显示当前时间 */
	protected String timeFormat;
	private BroadcastReceiver timeReceiver;

	public LockerTextView(Context context, TextWidget config, Resources res, String packName) {
		// Passes the config's own colour, size and alpha; subclasses with other config types pass
		// these to the protected overload.
		this(context, config, config.color, config.size, config.alpha, res, packName);
		action = config.action;
		format = config.format;
		pressed = config.pressed;
		setText(config.text);
		if ("true".equalsIgnoreCase(config.isShadow) || "1".equals(config.isShadow)) {
			setShadowLayer(1.5f, 0, 1, Color.BLACK);
		}
		setCompoundDrawablesWithIntrinsicBounds(load(config.drawableLeft), load(config.drawableTop),
				load(config.drawableRight), load(config.drawableBottom));
		setCompoundDrawablePadding(config.drawablePadding);
		// pressedMode is checked here too, so a view with pressed set starts invisible when the
		// mode is 1.
		setVisible(true);
	}

	/**
	 * 通用部分：位置、tag、颜色、大小、背景、透明度（0-255）和动画
	 */
	protected LockerTextView(Context context, Widget config, int color, int size, String alpha,
			Resources res, String packName) {
		super(context);
		this.resources = res;
		this.themeName = packName;
		if (config.tag != null) {
			setTag(config.tag);
		}
		loaded = ResourceUtils.applyLayout(this, config);
		setTextColor(color);
		if (size > 0) {
			setTextSize(size);
		}
		Drawable background = load(config.background);
		if (background != null) {
			levelDrawable = new ClipDrawable(background, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			// Level 10000 is the full clip range, so the whole background shows until update
			// lowers it.
			levelDrawable.setLevel(10000);
			setBackground(levelDrawable);
		}
		if (alpha != null) {
			// Scales a 0–255 value to View alpha: 128 gives about 0.5.
			setAlpha(Integer.parseInt(NumberUtils.resolveValue(alpha)) / 255f);
		}
		showAnimation = ResourceUtils.loadAnimation(context, res, packName, config.anim);
		if (showAnimation != null && config.animRepeat != 0) {
			showAnimation.setRepeatCount(Animation.INFINITE);
		}
		dragAnimation = ResourceUtils.loadAnimation(context, res, packName, config.showAnim);
		resetAnimation = ResourceUtils.loadAnimation(context, res, packName, config.hideAnim);
	}

	protected final Drawable load(String name) {
		return ResourceUtils.loadDrawable(resources, themeName, name);
	}

	/**
	 * 使用主题包assets中的字体文件，载入失败时保留默认字体
	 */
	protected final void setFont(String font) {
		if (TextUtils.isEmpty(font)) {
			return;
		}
		try {
			// A missing or unreadable asset makes createFromAsset throw a RuntimeException; it is
			// logged and the typeface stays unchanged.
			setTypeface(Typeface.createFromAsset(resources.getAssets(), font));
		} catch (RuntimeException e) {
			Logger.error("LockerTextView", "font " + font + ": " + e.getMessage());
		}
	}

	/**
	 * 显示当前时间，format为空时按系统的12/24小时制显示时:分
	 */
	protected final void showTime(String format) {
		// A null format picks "HH:mm" or "h:mm" from the system setting. The immediate refresh
		// shows the time before the view is attached.
		timeFormat = format != null ? format : DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm";
		refreshTime();
	}

	/** 按时间格式刷新文字 */
	protected void refreshTime() {
		// An invalid pattern throws IllegalArgumentException here.
		setText(new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date()));
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 显示电量：背景按value/max裁剪，format（如%d%%）非空时显示百分比；同时显示控件
	 */
	public final void update(int value, int max) {
		// Integer division truncates: 37 of 50 gives 74, and a max of 0 or less gives 0. The level
		// is percent times 100, so 74 clips the background at 7400 of 10000.
		int percent = max > 0 ? value * 100 / max : 0;
		if (levelDrawable != null) {
			levelDrawable.setLevel(percent * 100);
		}
		if (format != null) {
			// format gets one int, so "%d%%" shows "74%".
			setText(String.format(Locale.getDefault(), format, percent));
		}
		setVisible(true);
	}

	/**
	 * 显示或隐藏；pressedMode为1时配置了pressed的控件始终隐藏
	 */
	public final void setVisible(boolean show) {
		visible = show;
		// visible keeps the last request so that onDismiss can reapply it.
		boolean hidden = !TextUtils.isEmpty(pressed) && ResourceUtils.pressedMode == 1;
		setVisibility(visible && !hidden ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (showAnimation != null) {
			startAnimation(showAnimation);
		}
		// The null check keeps a single registration. Refreshing first updates text that may be
		// stale from time spent detached.
		if (timeFormat != null && timeReceiver == null) {
			refreshTime();
			timeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshTime();
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(timeReceiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
			timeReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 拖动开始：拖动的光标有action时，只有action相同的文字播放show_anim
	 */
	@Override
	public void onPageScrolled(ToggleListener button) {
		if (button instanceof BaseCursorView) {
			String cursorAction = ((BaseCursorView) button).item.action;
			// A cursor with no action lets every text animate; otherwise only texts with the same
			// action, ignoring case, animate.
			if (cursorAction != null && !cursorAction.equalsIgnoreCase(action)) {
				return;
			}
		}
		if (dragAnimation != null) {
			startAnimation(dragAnimation);
		}
	}

	/** 拖动结束：播放hide_anim */
	@Override
	public void onPageReset() {
		clearAnimation();
		if (resetAnimation != null) {
			startAnimation(resetAnimation);
		}
	}

	@Override
	public void onDismiss() {
		clearAnimation();
		setVisible(visible);
	}
}
