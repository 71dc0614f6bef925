/*
 * Builds an ImageView from a theme config item. The constructor sets the tag and layout, sorts the
 * item's frames into normal and pressed images by state, and shows the normal one, starting it if
 * it is an AnimationDrawable. It then sets the scale type and loads four optional animations from
 * the theme package. Subclasses read normalDrawable, pressDrawable and these animations to switch
 * images and animate on drag events.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.FrameWidget;
import com.eltelin.lockmarket.util.ResourceUtils;

/**
 * 按配置项生成的图片控件基类：位置、tag、普通/按下状态的图片、缩放方式和动画
 */
public class ConfigImageView extends ImageView {

	/** 配置项 */
	public BaseItem config;
	protected Context context;
	protected Resources resources;
	/** 主题包名 */
	protected String themeName;
	/** 配置是否可用 */
	protected boolean loaded;
	/** 普通状态的图片（状态为空或normal的帧） */
	public Drawable normalDrawable;
	/** 按下状态的图片（状态为press的帧） */
	protected Drawable pressDrawable;
	/** anim：显示时的动画 */
	public Animation enterAnimation;
	/** hide_anim：隐藏时的动画 */
	public Animation exitAnimation;
	/** down_anim：点击（拖动开始）时的动画 */
	public Animation clickAnimation;
	/** show_anim：拖动中循环的动画 */
	public Animation loopAnimation;

	public ConfigImageView(Context context, BaseItem config, Resources res, String themeName) {
		super(context);
		this.context = context;
		this.config = config;
		this.resources = res;
		this.themeName = themeName;
		if (config.tag != null) {
			setTag(config.tag);
		}
		// loaded records whether the layout was applied; construction goes on either way, and
		// callers check isLoaded.
		loaded = ResourceUtils.applyLayout(this, config);
		for (FrameWidget frame : config.frames) {
			Drawable drawable = ResourceUtils.loadDrawable(res, themeName, frame.src);
			// Frames whose image does not load are skipped; when several frames share a state, the
			// last loaded one wins.
			if (drawable == null) {
				continue;
			}
			// Any state other than empty, "normal" or "press" is ignored, whatever its case.
			if ("press".equalsIgnoreCase(frame.state)) {
				pressDrawable = drawable;
			} else if (TextUtils.isEmpty(frame.state) || "normal".equalsIgnoreCase(frame.state)) {
				normalDrawable = drawable;
			}
		}
		if (normalDrawable != null) {
			setImageDrawable(normalDrawable);
			if (normalDrawable instanceof AnimationDrawable) {
				((AnimationDrawable) normalDrawable).start();
			}
		}
		setScaleType(scaleType(config.scaleType));
		enterAnimation = loadAnimation(config.anim);
		exitAnimation = loadAnimation(config.hideAnim);
		clickAnimation = loadAnimation(config.downAnim);
		loopAnimation = loadAnimation(config.showAnim);
	}

	/**
	 * @return 主题包里名为name的动画，没有时为null
	 */
	protected final Animation loadAnimation(String name) {
		return ResourceUtils.loadAnimation(context, resources, themeName, name);
	}

	/**
	 * 配置的缩放方式名（如fitXY、centerCrop，不分大小写）换成ScaleType，空或不认识的为MATRIX
	 */
	static ScaleType scaleType(String name) {
		for (ScaleType type : ScaleType.values()) {
			// Underscores are dropped before comparing, so "fitXY" matches FIT_XY and "centercrop"
			// matches CENTER_CROP. A null name matches nothing and falls through to MATRIX.
			if (type.name().replace("_", "").equalsIgnoreCase(name)) {
				return type;
			}
		}
		return ScaleType.MATRIX;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
