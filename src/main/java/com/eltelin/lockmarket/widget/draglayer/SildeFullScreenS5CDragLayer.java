/*
 * Moves up to three optional image views so they centre on the press point, and grows the third
 * one as the slide goes on. A view takes part only after its setter has filled its slot, and empty
 * slots are skipped. The views are moved before the superclass handles slide start, scaled after
 * it handles each slide step, and every set view is restored at slide end.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.widget.MsgImageView;

/**
 * 全屏滑动解锁层（同RY3C）：焦点背景、焦点框和焦点圆移到按下处，焦点圆随滑动进度放大
 */
public final class SildeFullScreenS5CDragLayer extends SildeFullScreenRY3CDragLayer {

	/** 焦点背景、焦点框、焦点圆 */
	private final MsgImageView[] focusViews = new MsgImageView[3];

	public SildeFullScreenS5CDragLayer(Context context, Resources resources, String path) {
		super(context, resources, path);
	}

	public void setFocusBg(MsgImageView view) {
		focusViews[0] = view;
	}

	public void setFocusBox(MsgImageView view) {
		focusViews[1] = view;
	}

	public void setFocusCircle(MsgImageView view) {
		focusViews[2] = view;
	}

	@Override
	protected int onSlideStart(int x, int y) {
		for (MsgImageView v : focusViews) {
			if (v != null) {
				// Translation is measured from the laid-out position. With left 100, width 40 and
				// press x 200, the translation is 200 - 100 - 20 = 80, which puts the view's
				// centre at 200.
				v.setTranslationX(x - v.getLeft() - v.getWidth() / 2f);
				v.setTranslationY(y - v.getTop() - v.getHeight() / 2f);
			}
		}
		return super.onSlideStart(x, y);
	}

	@Override
	protected void onSlide(int dx, int dy, float progress) {
		super.onSlide(dx, dy, progress);
		if (focusViews[2] != null) {
			// Progress above 1 is capped, so the circle scales from 1x up to at most 2x. Progress
			// 0.5 gives 1.5.
			focusViews[2].setScaleX(1f + Math.min(progress, 1f));
			focusViews[2].setScaleY(1f + Math.min(progress, 1f));
		}
	}

	@Override
	protected void onSlideEnd() {
		super.onSlideEnd();
		for (MsgImageView v : focusViews) {
			if (v != null) {
				v.setTranslationX(0);
				v.setTranslationY(0);
				v.setScaleX(1f);
				v.setScaleY(1f);
			}
		}
	}
}
