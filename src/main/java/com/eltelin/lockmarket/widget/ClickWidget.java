/*
 * Image button from a click config item. The press image is shown between down and up or cancel. A
 * click plays the click animation, starts the configured activity by package and class name, then
 * tells the unlock listener with value 0. If the component cannot be found, the unlock listener is
 * not called. If either name is empty, no activity is started, but the unlock listener is still
 * called.
 */
package com.eltelin.lockmarket.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser.ClickItem;
import com.eltelin.lockmarket.util.Logger;

/**
 * 点击控件：点击时启动配置的组件（click_package、click_class），并通知解锁监听解锁
 */
public class ClickWidget extends ConfigImageView {

	private final ClickItem item;
	private ValueListener unlockListener;

	public ClickWidget(Context context, ClickItem item, Resources res, String packName) {
		super(context, item, res, packName);
		this.item = item;
		// Needed so the base onTouchEvent turns a tap into a performClick call.
		setClickable(true);
	}

	public final void setUnlockListener(ValueListener listener) {
		this.unlockListener = listener;
	}

	/** 按下时显示按下状态的图片 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a press image, a down event leaves the current image unchanged.
		if (event.getAction() == MotionEvent.ACTION_DOWN && pressDrawable != null) {
			setImageDrawable(pressDrawable);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setImageDrawable(normalDrawable);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// The superclass call runs any attached OnClickListener and accessibility handling first.
		super.performClick();
		if (clickAnimation != null) {
			startAnimation(clickAnimation);
		}
		if (!TextUtils.isEmpty(item.clickPackage) && !TextUtils.isEmpty(item.clickClass)) {
			Intent intent = new Intent().setClassName(item.clickPackage, item.clickClass);
			// NEW_TASK allows the start from a context that may not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 组件不存在时不解锁
				Logger.error("ClickWidget", "start " + item.clickClass + ": " + e.getMessage());
				return true;
			}
		}
		if (unlockListener != null) {
			// Called with 0 both after a successful start and when no component is configured.
			unlockListener.onValueChanged(0);
		}
		return true;
	}
}
