/*
 * Drop target for the drag cursor. It swaps to the pressed image and plays the enter or exit
 * animation as the cursor arrives or leaves. On a drop it plays the trigger animation and passes
 * its action's code to the unlock listener. Drag start, drag end and dismissal restart or clear
 * animations and restore the normal image. targetUrl is static, so every target writes the same
 * field.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;

import com.eltelin.lockmarket.callback.CloseListener;
import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.callback.TouchListener;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser.AnimItem;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 光标的放置目标：光标放到上面时按配置的action把解锁码交给解锁监听
 */
public class LockerTargetView extends ConfigImageView implements TouchListener, CloseListener, PageScrollCallback {

	/** 浏览器目标的网址，解锁后打开浏览器时读取 */
	public static String targetUrl;

	/** action在表中的位置即解锁码：0解锁 1拨号 2短信 3浏览器 4相机 5音乐 6联系人 7阅读 */
	private static final List<String> ACTIONS = Arrays.asList("unlock", "call", "sms", "browser",
			"camera", "music", "contacts", "reader");

	private final AnimItem item;
	private final BaseDragLayer dragLayer;
	private ValueListener unlockListener;
	private final Animation enterAnim;
	private final Animation exitAnim;
	private final Animation triggerAnim;

	public LockerTargetView(Context context, AnimItem item, Resources res, String packName,
			BaseDragLayer dragLayer) {
		super(context, item, res, packName);
		this.item = item;
		this.dragLayer = dragLayer;
		enterAnim = loadAnimation(item.onEnterAnim);
		exitAnim = loadAnimation(item.onExitAnim);
		triggerAnim = loadAnimation(item.onTriggerAnim);
	}

	public final void setUnlockListener(ValueListener listener) {
		this.unlockListener = listener;
	}

	/**
	 * @param out 返回目标中心在图层中的坐标
	 */
	public final void getCenter(int[] out) {
		int[] layer = new int[2];
		dragLayer.getLocationOnScreen(layer);
		getLocationOnScreen(out);
		// getLocationOnScreen gives the top-left corner in screen pixels. Adding half the size and
		// subtracting the layer's screen position gives the centre in layer coordinates. A 100x100
		// target at (300, 800) in a layer at (0, 50) gives (350, 800).
		out[0] += getWidth() / 2 - layer[0];
		out[1] += getHeight() / 2 - layer[1];
	}

	/**
	 * @return action对应的解锁码，main、空或不认识的为0（解锁）
	 */
	static int actionCode(String action) {
		String name = action == null ? "" : action.toLowerCase(Locale.US);
		// indexOf returns -1 for unknown names, and max turns that into 0. "mp3" maps to music
		// (5), and "SMS" lowercases to sms (2).
		return Math.max(ACTIONS.indexOf("mp3".equals(name) ? "music" : name), 0);
	}

	/** 光标进入 */
	@Override
	public void onShow() {
		if (pressDrawable != null) {
			setImageDrawable(pressDrawable);
		}
		if (enterAnim != null) {
			startAnimation(enterAnim);
		}
	}

	/** 光标离开 */
	@Override
	public void onHide() {
		setImageDrawable(normalDrawable);
		if (exitAnim != null) {
			startAnimation(exitAnim);
		}
	}

	/**
	 * 光标放到目标上（或被触发）：播放触发动画，把解锁码交给解锁监听
	 */
	@Override
	public boolean onInterceptTouch(ToggleListener view, boolean attach) {
		if (triggerAnim != null) {
			startAnimation(triggerAnim);
		}
		// Without a listener the trigger animation still plays, but returning false reports the
		// drop as unhandled.
		if (unlockListener == null) {
			return false;
		}
		int code = actionCode(item.action);
		// Only the browser code 3 stores the uri, and it does so before the listener runs.
		if (code == 3) {
			targetUrl = item.uri;
		}
		unlockListener.onValueChanged(code);
		return true;
	}

	/** 开始拖动时播放show_anim */
	@Override
	public void onPageScrolled(ToggleListener button) {
		if (loopAnimation != null) {
			startAnimation(loopAnimation);
		}
	}

	/** 拖动结束：停下show_anim（触发动画照常播完），恢复普通图片 */
	@Override
	public void onPageReset() {
		// The animation is cleared only when the loop animation is the one running, so a trigger
		// animation started on drop can finish.
		if (loopAnimation != null && getAnimation() == loopAnimation) {
			clearAnimation();
		}
		setImageDrawable(normalDrawable);
	}

	@Override
	public void onDismiss() {
		clearAnimation();
		setImageDrawable(normalDrawable);
	}
}
