/*
 * Shows a lock-screen message image driven by its config item and by messages posted to
 * msgHandler: 3001 plays the click and loop animations, 3003 hides with an exit animation, 3005
 * moves a following view with a drag and 3011 handles a touch at a window pixel. Nearly every path
 * ends in applyState, which shows or hides the view by category and re-applies background, locale
 * variant, alpha and pressed mode. A touch on a non-transparent background pixel vibrates, plays
 * the click animation and plays one of the sounds loaded on attach, first stopping the sound last
 * started by any instance.
 */
package com.eltelin.lockmarket.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.NumberUtils;
import com.eltelin.lockmarket.util.VibrateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏透出信息对应的图像显示控件
 * 
 */
public class MsgImageView extends ConfigImageView implements PageScrollCallback, CloseListener {

	/** 初始化 */
	public MsgImageView(Context context, BaseItem configItem, Resources res,String resPackage) {
		// The parent constructor runs first, then field initializers create msgHandler, then
		// applyState sets the starting visibility.
		super(context, configItem, res,resPackage);

		// 设置当前的状态
		applyState();
	}

	/**
	 * Created per view on the constructing thread's looper. For 3005, arg1 and arg2 are x and y
	 * and obj is the follow key as a String; for 3011 they are window coordinates. Other codes are
	 * ignored.
	 */
	public Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001: {
				applyConfig();
			}
				break;
			case 3003: {
				hide();
			}
				break;
			case 3005: {
				moveTo(msg.arg1, msg.arg2, (String) msg.obj);
			}
				break;

			case 3011: {
				onTouchPixel(msg.arg1, msg.arg2);
			}
				break;
			}
		}
	};

	/**
	 * True from the loop animation's start to its end, so applyConfig does not start it again
	 * while it runs. When listenAnim is "1" the second listener replaces this one and the flag
	 * then stops changing.
	 */
	boolean animating = false;

	/**
	 * 更新跟随位置参数，并刷新显示状态
	 * 
	 * @param x
	 * @param y
	 * @param follow
	 */
	public void moveTo(int x, int y, String follow) {
		// Only a view whose follow key equals the given one, ignoring case, moves, to its
		// configured position plus the drag offset: xPos 50 px, dragStartX 120 and x 200 give
		// leftMargin 200 - (120 - 50) = 130, 80 px right of its place. Every view then refreshes
		// its state.
		if (config.follow != null && config.follow.equalsIgnoreCase(follow)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
			params.leftMargin = x - (ResourceUtils.dragStartX - ResourceUtils.toPixels(context, config.xPos));
			params.topMargin = y - (ResourceUtils.dragStartY - ResourceUtils.toPixels(context, config.yPos));

			this.setLayoutParams(params);
		}

		applyState();
	}

	/**
	 * 应用配置，播放点击及循环动画
	 */
	public void applyConfig() {
		// With alpha resolving to 0 only the background is cleared; otherwise a loop animation, if
		// any, clears the click animation just started and takes over unless already running. No
		// alpha config skips both.
		if (clickAnimation != null) {
			startAnimation(clickAnimation);
		}

		if (config.alpha != null) {
			if (Integer.parseInt(NumberUtils.resolveValue(config.alpha)) == 0) {
				// alpha == 0
				setBackgroundImage(null);
			} else {
				if (loopAnimation != null) {
					clearAnimation();
					if (!animating) {
						startAnimation(loopAnimation);
					}
					loopAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							animating = true;
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							animating = false;
						}
					});
					if (config.listenAnim != null && "1".equals(config.listenAnim)) {
						loopAnimation.setAnimationListener(new Animation.AnimationListener() { // 设置侦听动画事件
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
		}

		applyState();
	}

	/**
	 * 隐藏，播放退出动画后恢复状态
	 */
	public void hide() {
		// Any click animation stops first. With an exit animation, state and normal image return
		// when it ends and the margins stay as they are; without one, a following view jumps back
		// to its configured xPos and yPos at once.
		if (clickAnimation != null) {
			clickAnimation.cancel();
			this.clearAnimation();
		}
		if (exitAnimation != null) {
			clearAnimation();
			startAnimation(exitAnimation);
			exitAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					applyState();
					setImageDrawable(normalDrawable);
				}
			});
		} else {
			if (config.follow != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
				params.leftMargin = ResourceUtils.toPixels(context, config.xPos);
				params.topMargin = ResourceUtils.toPixels(context, config.yPos);

				this.setLayoutParams(params);
			}

			applyState();
			setImageDrawable(normalDrawable);
		}
	}

	/**
	 * 处理透出区经过的像素
	 * 
	 * @param x
	 *            在窗口中的坐标
	 * @param y
	 *            在窗口中的坐标
	 * 
	 */
	public void onTouchPixel(float x, float y) {
		// Nothing happens unless the config is touchable and has a background bitmap to test
		// against.
		if (TextUtils.isEmpty(config.touchable)) {
			return;
		}

		if (TextUtils.isEmpty(config.background)) {
			return;
		}

		Bitmap bitmap = ResourceUtils.getBitmap(resources, themeName, config.background);
		if (bitmap == null) {
			return;
		}

		// Maps window coordinates to bitmap pixels by the view's offset and scale: left 100, width
		// 200 and bitmap width 400 turn x 150 into (150 - 100) / 200 * 400 = 100. Values past an
		// edge are clamped, the far edge to 10 pixels inside it.
		float dx = (x - getLeft()) / getWidth() * bitmap.getWidth();
		float dy = (y - getTop()) / getHeight() * bitmap.getHeight();

		if (dx <= 0) {
			dx = 0;
		}
		if (dx >= bitmap.getWidth()) {
			dx = bitmap.getWidth() - 10;
		}
		if (dy <= 0) {
			dy = 0;
		}
		if (dy >= bitmap.getHeight()) {
			dy = bitmap.getHeight() - 10;
		}

		// A pixel value of 0 is fully transparent, so touches there are ignored.
		int color = bitmap.getPixel((int) dx, (int) dy);
		if (color == 0) {
			// 透明处不处理
			return;
		}

		VibrateUtils.vibrate(this.context, 100);

		if (clickAnimation != null) {
			startAnimation(clickAnimation);
		}

		// A view that loaded no sounds on attach (none configured, or a count of 0) plays none.
		if (soundCount == null || soundCount <= 0) {
			return;
		}

		// 当前播放的声音音乐ID,当为-1时不需要释放,若播放新声音时需要释放原来声音音乐的id
		if (currentSoundId != -1) {
			// currentSoundId is static, so this stops the last sound started by any MsgImageView.
			SoundPlayer.stop(currentSoundId);
		}

		// Index in [0, soundCount).
		int position = (int) (Math.random() * soundCount);

		// With 3 sounds and a random value of 0.7, position is 2. Each new stream id is kept in
		// soundIds and becomes the shared current one.
		int streamId = SoundPlayer.play(rawIds.get(position));
		soundIds.add(streamId);
		currentSoundId = streamId;
	}

	@Override
	public void onDismiss() {
		applyState();
	}

	/**
	 * 根据配置刷新显示状态
	 */
	private void applyState() {
		// A view whose category does not match the current one is hidden with animations cleared;
		// otherwise it is shown and the enter animation restarts.
		if (config.category != null && !ResourceUtils.matchCategory(config, ResourceUtils.currentCategory)) {
			// category unmatch, hide it
			clearAnimation();
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);
			if (enterAnimation != null) {
				startAnimation(enterAnimation);
			}
			if (config.background != null) {
				// Outside a zh-CN locale the background name with "_e" appended is tried first,
				// falling back to the plain name when that does not load.
				if (!ResourceUtils.getLocale().contains("zh-CN")) {
					Drawable drawable= ResourceUtils.loadDrawable(resources, themeName, config.background + "_e");
					if(drawable!=null){
						setBackgroundImage(drawable);
					}else{
						setBackgroundImage(ResourceUtils.loadDrawable(resources, themeName, config.background));
					}
				} else {
					setBackgroundImage(ResourceUtils.loadDrawable(resources, themeName, config.background));
				}
			}

			if (config.alpha != null) {
				int alpha = Integer.parseInt(NumberUtils.resolveValue(config.alpha));
				if (alpha == 0) {
					setBackgroundImage(null);
				}
				Logger.debug(MsgImageView.class.getSimpleName(), "zhou-------------------------alpha=" + alpha);
				// Alpha 0 clears the background either way, but the image alpha is set only when
				// moveChanges is absent.
				if (config.moveChanges == null)
					setAlpha(alpha);
			}
			// Checked last so pressed mode 1 overrides background and alpha.
			if (!TextUtils.isEmpty(config.pressed)) {
				if (ResourceUtils.pressedMode == 1) {
					setBackgroundImage(null);
					setAlpha(0);
				}
			}

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Each view loads its own sounds into its own lists.
		if (config.sound != null && this.config.count != null) {
			// count must parse as an integer; a count of 0 leaves soundCount at 0, so onTouchPixel
			// plays nothing.
			soundCount = Integer.parseInt(this.config.count);
			rawIds = new ArrayList<Integer>();
			soundIds = new ArrayList<Integer>();
			for (int i = 0; i < soundCount; i++) {
				int identifier = ResourceUtils.getRawId(resources, themeName, this.config.sound + "_" + i);
				Logger.info(MsgImageView.class.getSimpleName(), "zhou---------------rawId=" + identifier);
				SoundPlayer.load(themeName, identifier);
				rawIds.add(identifier);
			}

		}
	}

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

	/**
	 * 当前播放的声音音乐ID
	 */
	private static int currentSoundId = -1;

	/**
	 * 已播放的声音Id集合
	 */
	private List<Integer> soundIds;

	/**
	 * 资源文件id的集合
	 */
	private List<Integer> rawIds;

	/**
	 * 声音资源数量
	 */
	private Integer soundCount;

	/**
	 * Page scroll and reset only refresh the displayed state through applyState.
	 */
	@Override
	public void onPageScrolled(ToggleListener source) {
		applyState();
	}

	@Override
	public void onPageReset() {
		applyState();
	}
}
