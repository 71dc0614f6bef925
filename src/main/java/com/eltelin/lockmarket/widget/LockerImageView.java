/*
 * Builds a lock-screen image view from a parsed config item. The constructor applies the layout,
 * picks the normal and pressed drawables (one of several numbered normal images at random), loads
 * the named animations and sets scale type, visibility, background and alpha. Page scroll, page
 * reset and dismiss callbacks then replay hide, move and show animations and re-apply the same
 * visual settings through onShow. Attaching starts frame animations on old platforms, loops the
 * show animation and loads numbered sounds; detaching stops and unloads them. A static handler
 * lets other code fade the most recently constructed view out or in.
 */
package com.eltelin.lockmarket.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.FrameWidget;
import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 锁屏首页根据配置文件生成的图像显示控件
 * 
 */
public class LockerImageView extends ImageView implements PageScrollCallback, CloseListener {

	/** 是否显示该空间 */
	private boolean visible = true;
	/**
	 * 重新设置可视性
	 */
	public final void setVisible(boolean show) {
		// Updates the flag, then onShow applies it at once: VISIBLE plus the show animation, or
		// INVISIBLE with animations cleared.
		visible = show;
		onShow();
	}

	private Context context;

	private Resources resources;
	
	private String resPackage;

	/** 是否已经成功配置完成 */
	protected boolean configured;

	/**
	 * True only when applyLayout succeeded in the constructor; when false, no drawables and no
	 * show animation were loaded.
	 */
	public boolean isConfigured() {
		return configured;
	}

	/** 初始化 */
	public LockerImageView(Context context, final BaseItem configItem, Resources res,String resPackage) {
		super(context);

		this.context = context;
		this.resources = res;
		this.resPackage = resPackage;

		this.config = configItem;

		if (this.config.tag != null) {
			setTag(this.config.tag);
		}
		
		// Drawables and the show animation load only when the layout could be applied; scale type,
		// the other animations and the visual state below are set either way.
		configured = ResourceUtils.applyLayout(this, configItem);
		if(configured){
			if ( configItem.frames != null && configItem.frames.size() > 0 ) {
				for (FrameWidget frame : configItem.frames) {
					// Frames with no state or state "normal" supply the resting image, "press"
					// frames supply the pressed image, and other states are ignored; when several
					// frames match, the last one that loads wins.
					if (TextUtils.isEmpty(frame.state) || "normal".equalsIgnoreCase(frame.state)) {
						Drawable drawable = null;
						// With a count n above 1 the image name is src plus "_" plus a random
						// index in [0, n), so src "bulb" with count 3 may load "bulb_2".
						if(frame.count > 1) {
							Random random = new Random();
							int i = random.nextInt(frame.count);
							while(i < 0) {
								// 如果出现随机数为负的情况,就一直循环到不是负数为止
								i = (int)(Math.random() * frame.count);
							}
							Logger.debug("kai", "si.count:"+frame.count+" i:"+i);
							drawable = ResourceUtils.loadDrawable(res, resPackage, frame.src+"_"+i);
						} else {
							drawable = ResourceUtils.loadDrawable(res, resPackage, frame.src);
						}
						if (drawable != null) {
							// 如果这个状态的图形没配置，沿用之前一个状态的图形
							normalDrawable = drawable;
						}
					} else if ("press".equalsIgnoreCase(frame.state)) {
						Drawable drawable = ResourceUtils.loadDrawable(res, resPackage, frame.src);
						if (drawable != null) {
							pressDrawable = drawable;
						}
					}
				}
			}
			if (normalDrawable != null) {
				setImageDrawable(normalDrawable);
				// On ICE_CREAM_SANDWICH and later a frame animation starts right away; older
				// platforms start it in onAttachedToWindow instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && normalDrawable instanceof AnimationDrawable) {
					((AnimationDrawable) normalDrawable).start();
				}
			}
			
			if (!TextUtils.isEmpty(configItem.anim)) {
				showAnimation = ResourceUtils.loadAnimation(context, res, resPackage, configItem.anim);
			}
		}
		
		// A missing scaleType or "matrix" gives MATRIX; an unrecognised name leaves the current
		// scale type unchanged. Names match ignoring case.
		if (configItem.scaleType != null && !"matrix".equalsIgnoreCase(this.config.scaleType)) {
			if ("fitXY".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.FIT_XY);
			} else if ("fitStart".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.FIT_START);
			} else if ("fitCenter".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else if ("fitEnd".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.FIT_END);
			} else if ("Center".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.CENTER);
			} else if ("centerCrop".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else if ("centerInside".equalsIgnoreCase(this.config.scaleType)) {
				this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		} else {
			this.setScaleType(ImageView.ScaleType.MATRIX);
		}

		// showAnim, hideAnim, downAnim and upAnim fill moveAnimation, hideAnimation,
		// fadeOutAnimation and fadeInAnimation in that order; each stays null when its name is
		// empty.
		if (!TextUtils.isEmpty(configItem.showAnim)) {
			moveAnimation = ResourceUtils.loadAnimation(context, res, resPackage, configItem.showAnim);
		}
		if (!TextUtils.isEmpty(configItem.hideAnim)) {
			hideAnimation = ResourceUtils.loadAnimation(context, res, resPackage, configItem.hideAnim);
		}
		if (!TextUtils.isEmpty(configItem.downAnim)) {
			fadeOutAnimation = ResourceUtils.loadAnimation(context, res, resPackage, configItem.downAnim);
		}
		if (!TextUtils.isEmpty(configItem.upAnim)) {
			fadeInAnimation = ResourceUtils.loadAnimation(context, res, resPackage, configItem.upAnim);
		}
		
		// visible still holds its initial true here, so construction always takes the VISIBLE
		// branch and starts the show animation if one loaded.
		if (visible) {
			setVisibility(View.VISIBLE);
			if (showAnimation != null) {
				startAnimation(showAnimation);
			}
		} else {
			setVisibility(View.INVISIBLE);
			clearAnimation();
		}
		// Without a configured y position the top margin is forced to 0; the cast requires the
		// layout params to already be RelativeLayout params.
		if (configItem.yPos == null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
			params.topMargin = 0;
			this.setLayoutParams(params);
		}
		if (configItem.background != null) {
			setBackgroundImage(ResourceUtils.loadDrawable(resources, resPackage, configItem.background));
		}

		if (configItem.alpha != null) {
			// alphaValue must be a plain integer or parseInt throws. The value goes to
			// ImageView.setAlpha(int), the image alpha from 0 to 255, and 0 also drops the
			// background.
			int alpha = Integer.parseInt(configItem.alphaValue);
			if (alpha == 0) {
				setBackgroundImage(null);
			}
			setAlpha(alpha);
		}
		// Runs after alpha so that, in pressed mode 1, an item with a pressed setting ends with no
		// background and image alpha 0 whatever alpha said.
		if (!TextUtils.isEmpty(configItem.pressed)) {
			if (ResourceUtils.pressedMode == 1) {
				setBackgroundImage(null);
				setAlpha(0);
			}
		}
		// animHandler is static, so each new view replaces it and only the latest one constructed
		// reacts; the Handler binds to the constructing thread's looper. Message 1 plays the
		// fade-out and leaves the image at alpha 0 when it ends; message 2 restores alpha 255
		// before starting the fade-in so the image shows during it.
		animHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (fadeOutAnimation != null) {
						startAnimation(fadeOutAnimation);
						// An Animation keeps a single listener, so this replaces any earlier one
						// each time message 1 arrives.
						fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								LockerImageView.this.setAlpha(0x00);
							}
						});
					}

					break;
				case 2:
					if (fadeInAnimation != null) {
						LockerImageView.this.setAlpha(0xFF);
						startAnimation(fadeInAnimation);
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Requests another draw after every draw, so the view keeps redrawing for as long as it is
		// shown.
		invalidate();
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && normalDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) normalDrawable).start();
		}
		// The show animation restarts here only if the view is INVISIBLE when attached; a nonzero
		// animRepeat restarts it each time it ends, looping it.
		if (showAnimation != null && this.getVisibility() == View.INVISIBLE) {
			startAnimation(showAnimation);
			if (config.animRepeat != 0) {
				showAnimation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
						// do nothing
					}

					public void onAnimationRepeat(Animation animation) {
						// do nothing
					}

					public void onAnimationEnd(Animation animation) {
						startAnimation(showAnimation);
					}
				});
			}
		}
		// Loads raw sounds named sound_0 to sound_(count-1). For example, count 2 loads sound_0
		// and sound_1. Each view keeps its own lists, which its detach unloads.
		if (config.sound != null && this.config.count != null) {
			// count must parse as an integer; 0 or a negative count loads nothing but still
			// creates the empty lists.
			soundCount = Integer.parseInt(this.config.count);
			rawIds = new ArrayList<Integer>();
			soundIds = new ArrayList<Integer>();
			for (int i = 0; i < soundCount; i++) {
				int identifier = ResourceUtils.getRawId(resources, resPackage, this.config.sound + "_" + i);
				Logger.info("LockerImageView", "zhou---------------rawId=" + identifier);
				SoundPlayer.load(resPackage, identifier);
				rawIds.add(identifier);
			}

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both lists are created together on attach, so checking soundIds covers rawIds too;
		// streams are stopped before their sounds are unloaded.
		if (soundIds != null) {
			for (Integer soundId : soundIds) {
				SoundPlayer.stop(soundId);
			}

			for (Integer rawId : rawIds) {
				SoundPlayer.unload(rawId);
			}
		}

	}

	/** 配置项 */
	protected BaseItem config;

	/**
	 * Reacts to a drag starting. A BaseCursorView source whose restricted area has an action only
	 * affects views with the same action, ignoring case, while a null action affects every view.
	 * An alpha resolving to 0 plays the hide animation and calls onShow when it ends, or at once
	 * without one; any other alpha calls onShow and then plays the move animation.
	 */
	@Override
	public void onPageScrolled(ToggleListener source) {
		Logger.debug(LockerImageView.class.getSimpleName(), "--------onDragStart--------------");
		if(this.config==null){
			return;
		}
		if (source instanceof BaseCursorView) {
			RestrictedAreaItem raItem = ((BaseCursorView) source).item;
			if (null != raItem.action && !raItem.action.equalsIgnoreCase(this.config.action)) {
				// 当前锁区域的 action 与 item 的 action 不相同时,返回
				return;
			}
		}
		if (config.alpha != null) {
			if (Integer.parseInt(NumberUtils.resolveValue(config.alpha)) == 0) {
				// alpha == 0
				if (hideAnimation != null) {
					startAnimation(hideAnimation);
					hideAnimation.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							onShow();
						}
					});
				} else {
					onShow();
				}
			} else {
				onShow();
				if (moveAnimation != null) {
					startAnimation(moveAnimation);
					if (config.listenAnim != null && "1".equals(config.listenAnim)) {
						moveAnimation.setAnimationListener(new Animation.AnimationListener() { // 设置侦听动画事件
							public void onAnimationStart(Animation animation) {
								// do nothing
							}

							public void onAnimationRepeat(Animation animation) {
								// do nothing
							}

							public void onAnimationEnd(Animation animation) {
							}
						});
					}
				}
			}
		} else {
			onShow();
		}
	}

	/**
	 * Reacts to a drag ending. When alpha resolves to 0 and a hide animation exists, any move
	 * animation is cancelled and onShow plus the normal image wait for the hide animation to end;
	 * in every other case both happen at once, replacing any pressed image.
	 */
	@Override
	public void onPageReset() {
		Logger.debug(LockerImageView.class.getSimpleName(), "--------onDragEnd--------------");
		if(this.config==null){
			return;
		}
		// Re-applies the configured layout only while a drag source is recorded, and clears it so
		// this runs once per recorded source.
		if (dragSource != null) {
			ResourceUtils.applyLayout(this, this.config);
			dragSource = null;
		}
		if (config.alpha != null && Integer.parseInt(NumberUtils.resolveValue(config.alpha)) == 0) {
			// alpha == 0
			if (hideAnimation != null) {
				startAnimation(hideAnimation);
				if (moveAnimation != null) {
					moveAnimation.cancel();
				}
				hideAnimation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						onShow();
						setImageDrawable(normalDrawable);
					}
				});
			} else {
				onShow();
				setImageDrawable(normalDrawable);
			}
		} else {
			onShow();
			setImageDrawable(normalDrawable);
		}
	}

	/**
	 * Re-applies the visibility and style the constructor set, in the same order, so pressed mode
	 * 1 still wins over alpha. Unlike the constructor it reads alpha through
	 * resolveValue(config.alpha) rather than alphaValue, and it restarts the show animation on
	 * each call while visible.
	 */
	private void onShow() {
		if (visible) {
			setVisibility(View.VISIBLE);
			if (showAnimation != null) {
				startAnimation(showAnimation);
			}
		} else {
			setVisibility(View.INVISIBLE);
			clearAnimation();
		}
		if (config.yPos == null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
			params.topMargin = 0;
			this.setLayoutParams(params);
		}

		if (config.background != null) {
			setBackgroundImage(ResourceUtils.loadDrawable(resources, resPackage, config.background));
		}

		if (config.alpha != null) {
			int alpha = Integer.parseInt(NumberUtils.resolveValue(config.alpha));
			if (alpha == 0) {
				setBackgroundImage(null);
			}
			setAlpha(alpha);
		}
		if (!TextUtils.isEmpty(config.pressed)) {
			if (ResourceUtils.pressedMode == 1) {
				setBackgroundImage(null);
				setAlpha(0);
			}
		}
	}

	/**
	 * 设置背景（如果支持API>=16(4.1),则用后者） 否则用老式方法
	 * 
	 * @param drawable
	 *            背景图
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setBackgroundImage(Drawable drawable) {
		// Uses setBackground from JELLY_BEAN on and the deprecated setBackgroundDrawable before
		// it; null removes the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(drawable);
		} else {
			setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void onDismiss() {
		// Closing restores the configured appearance through onShow.
		onShow();
	}

	protected Animation showAnimation;
	protected Animation moveAnimation;
	protected Animation hideAnimation;
	protected Animation fadeOutAnimation;
	protected Animation fadeInAnimation;
	private List<Integer> soundIds; // 待停止的声音Id
	private List<Integer> rawIds; // 已加载的声音资源Id,待释放
	/**
	 * Resting image from the "normal" frames, which page reset puts back; null when no normal
	 * frame loaded.
	 */
	public Drawable normalDrawable;
	protected Drawable pressDrawable;

	/**
	 * Source of the current drag; onPageReset re-applies the layout only while this is set, then
	 * clears it.
	 */
	private ToggleListener dragSource;
	/**
	 * Number of numbered sounds from config.count, set on attach and null until then.
	 */
	private Integer soundCount;

	public static Handler animHandler;

}
