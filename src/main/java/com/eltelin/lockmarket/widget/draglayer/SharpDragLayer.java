/*
 * Slide layer: onTouchEvent passes events to slideTouch. Each slide step moves every attached view
 * by dx and fades it by progress. When the slide ends, the views go back and become opaque.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动解锁层：附着的控件随手指左右移动并淡出，横向滑过层宽的一半即解锁（0），否则回到原处
 */
public final class SharpDragLayer extends BaseDragLayer {

	private final List<View> attachedViews = new ArrayList<View>();

	public SharpDragLayer(Context context, Resources resources, String path) {
		super(context);
	}

	public final void attachView(View view) {
		attachedViews.add(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		slideTouch(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected float slideProgress(int dx, int dy) {
		return Math.abs(dx) / (getWidth() / 2f);
	}

	@Override
	protected void onSlide(int dx, int dy, float progress) {
		for (View v : attachedViews) {
			v.setTranslationX(dx);
			// Progress is |dx| over half the width. On a 1000-pixel layer, dx 250 gives alpha 0.5,
			// and at 500 the views are fully transparent.
			v.setAlpha(Math.max(0f, 1f - progress));
		}
	}

	@Override
	protected void onSlideEnd() {
		for (View v : attachedViews) {
			v.setTranslationX(0);
			v.setAlpha(1f);
		}
	}
}
