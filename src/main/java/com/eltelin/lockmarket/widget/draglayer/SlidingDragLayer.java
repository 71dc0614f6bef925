/*
 * While a drag runs, clips the zipper image to the part below the dragged view, and removes the
 * clip on reset. The layer registers itself as its own drag callback. onTouchEvent also calls
 * onPageScrolled after every event during a drag. If zipperView is unset, nothing is clipped.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.widget.MsgImageView;

/**
 * 拉链滑动层：光标（拉链头）沿配置的轨迹拖动，拉链图片只显示拉链头以下的部分；拖到目标上由目标发出解锁代码
 */
public final class SlidingDragLayer extends SingleMXDraglayer implements PageScrollCallback {

	public MsgImageView zipperView;

	public SlidingDragLayer(Context context) {
		super(context);
		addDragCallback(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// dragging and dragSource are inherited state that the superclass sets while it handles
		// the event, so they are read only after super.onTouchEvent has returned.
		if (dragging && dragSource != null) {
			onPageScrolled(dragSource);
		}
		return result;
	}

	@Override
	public void onPageScrolled(ToggleListener source) {
		if (zipperView != null && source instanceof View) {
			View pull = (View) source;
			// The bottom comes from the top margin plus the height, so the dragged view's layout
			// params must be margin params. With topMargin 150, height 40 and zipper top 100, the
			// clip starts 90 pixels down; while the view is above the zipper, it starts at 0.
			int bottom = ((MarginLayoutParams) pull.getLayoutParams()).topMargin + pull.getHeight();
			zipperView.setClipBounds(new Rect(0, Math.max(0, bottom - zipperView.getTop()),
					zipperView.getWidth(), zipperView.getHeight()));
		}
	}

	@Override
	public void onPageReset() {
		if (zipperView != null) {
			zipperView.setClipBounds(null);
		}
	}
}
