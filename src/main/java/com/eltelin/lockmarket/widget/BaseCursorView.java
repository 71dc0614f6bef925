/*
 * Draggable cursor image for a lock screen, built from a restricted-area config item. A touch down
 * records the cursor's action, shows the pressed image and plays the press animation. If no drag
 * is in progress, it also plays the sound and hands the view and touch point to the drag layer set
 * by setDragLayer. The layer then drives the rest through callbacks: onOpen and onClose on
 * entering and leaving a target, and onToggled on release. onPageScrolled stops the hint animation
 * on the other cursors, and onPageReset or onDismiss restores the normal image. The hint animation
 * starts when the view is attached and restarts after a drag only if no other animation is still
 * running.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.PageChangeListener;
import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.SoundPlayer;

/**
 * 可拖动的光标：按下时通知图层开始拖动，进入/离开目标、触发和松开时播放配置的动画
 */
public class BaseCursorView extends ConfigImageView implements ToggleListener, CloseListener, PageScrollCallback {

	/** 最近按下的光标的action */
	public static String currentCursor;
	/** 光标配置 */
	public RestrictedAreaItem item;
	/** 正在被图层拖动 */
	public boolean dragging;
	/** anim：提示动画，贴到窗口时开始 */
	public Animation focusAnim;
	/** on_touch_down_anim：按下时的动画 */
	public Animation clickAnim;
	/** 普通状态的图片，拖动结束时恢复 */
	public Drawable normalImage;
	/** 光标的图片 */
	protected Drawable cursorDrawable;
	/** 按下的音效（raw资源id） */
	protected int soundId;
	/** 拖动光标的图层 */
	protected PageChangeListener listener;

	/**
	 * Optional config animations; each is null when the item names none, and callers check for
	 * that.
	 */
	private Animation touchUpAnim;
	private Animation enterTargetAnim;
	private Animation exitTargetAnim;
	private Animation triggerAnim;

	public BaseCursorView(Context context, RestrictedAreaItem item, Resources res, String packName) {
		super(context, item, res, packName);
		this.item = item;
		// normalImage and cursorDrawable start from the parent's normal drawable; the pressed
		// image comes from the parent's pressDrawable.
		normalImage = normalDrawable;
		cursorDrawable = normalDrawable;
		focusAnim = enterAnimation;
		clickAnim = loadAnimation(item.onTouchDownAnim);
		touchUpAnim = loadAnimation(item.onTouchUpAnim);
		enterTargetAnim = loadAnimation(item.onEnterTargetAnim);
		exitTargetAnim = loadAnimation(item.onExitTargetAnim);
		triggerAnim = loadAnimation(item.onTriggerAnim);
		// The raw id is 0 when the item has no sound, and load then does nothing. play returns 0
		// for it, so no sound is played.
		soundId = ResourceUtils.getRawId(res, packName, item.sound);
		SoundPlayer.load(packName, soundId);
	}

	/**
	 * 设置拖动光标的图层
	 */
	public final void setDragLayer(PageChangeListener layer) {
		this.listener = layer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Set on every down, even when another drag is in progress, so it names the last
			// cursor touched.
			currentCursor = item.action;
			if (pressDrawable != null) {
				setImageDrawable(pressDrawable);
			}
			if (clickAnim != null) {
				startAnimation(clickAnim);
			}
			// 已有拖动（如CursorView已通知图层）时不再通知
			if (listener != null && ResourceUtils.dragState == 0) {
				// The sound plays only when this touch starts a drag, which keeps a second sound
				// from being queued by an already running drag.
				SoundPlayer.play(soundId);
				listener.onPageSelected(this, (int) event.getX(), (int) event.getY());
			}
		}
		super.onTouchEvent(event);
		// Always returning true keeps this view receiving the move and up events of the gesture.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (focusAnim != null) {
			startAnimation(focusAnim);
		}
	}

	/**
	 * 松开：在目标上为触发，否则为普通松开
	 */
	@Override
	public void onToggled(boolean open) {
		// open true means the cursor was released on a target and plays the trigger animation;
		// false plays the normal touch-up animation.
		Animation animation = open ? triggerAnim : touchUpAnim;
		if (animation != null) {
			startAnimation(animation);
		}
	}

	/** 进入目标 */
	@Override
	public void onOpen() {
		if (enterTargetAnim != null) {
			startAnimation(enterTargetAnim);
		}
	}

	/** 离开目标 */
	@Override
	public void onClose() {
		if (exitTargetAnim != null) {
			startAnimation(exitTargetAnim);
		}
	}

	@Override
	public void onPageScrolled(ToggleListener button) {
		// 别的光标被拖动时停下提示动画
		if (button != this) {
			// Only the animation is cleared; the image stays as it is.
			clearAnimation();
		}
	}

	/**
	 * 拖动结束：恢复普通图片；没有正在播放的松开/触发动画时重新开始提示动画
	 */
	@Override
	public void onPageReset() {
		setImageDrawable(normalImage);
		// Avoids cutting short a touch-up or trigger animation that is still playing. The hint
		// animation comes back only after such an animation has ended or none exists.
		if (focusAnim != null && (getAnimation() == null || getAnimation().hasEnded())) {
			startAnimation(focusAnim);
		}
	}

	@Override
	public void onDismiss() {
		// Unlike onPageReset, this always stops any running animation and does not restart the
		// hint animation.
		clearAnimation();
		setImageDrawable(normalImage);
	}
}
