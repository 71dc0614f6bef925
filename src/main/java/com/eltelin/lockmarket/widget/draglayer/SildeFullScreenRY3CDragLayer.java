/*
 * Extends AllRangeDragLayer's sliding with two views. A slide starting inside the camera view's
 * hit rect returns code 4 instead of the parent's result. The tip view fades with slide progress
 * and becomes opaque again at the end.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.eltelin.lockmarket.widget.MsgImageView;

/**
 * 全屏滑动解锁层：任意方向滑过屏幕宽度的2/5即解锁（0）；从相机图片上开始的滑动打开相机（4）。提示图片随滑动淡出
 */
public class SildeFullScreenRY3CDragLayer extends AllRangeDragLayer {

	private MsgImageView tipView;
	private MsgImageView cameraView;
	private final Rect cameraRect = new Rect();

	public SildeFullScreenRY3CDragLayer(Context context, Resources resources, String path) {
		super(context);
	}

	public final void setTipView(MsgImageView view) {
		this.tipView = view;
	}

	public final void setCameraView(MsgImageView view) {
		this.cameraView = view;
	}

	@Override
	protected int onSlideStart(int x, int y) {
		if (cameraView != null) {
			// getHitRect gives the camera view's bounds in its parent's coordinates, which are
			// tested against the start point.
			cameraView.getHitRect(cameraRect);
			if (cameraRect.contains(x, y)) {
				return 4;
			}
		}
		return super.onSlideStart(x, y);
	}

	@Override
	protected void onSlide(int dx, int dy, float progress) {
		super.onSlide(dx, dy, progress);
		if (tipView != null) {
			tipView.setAlpha(Math.max(0f, 1f - progress));
		}
	}

	@Override
	protected void onSlideEnd() {
		super.onSlideEnd();
		if (tipView != null) {
			tipView.setAlpha(1f);
		}
	}
}
