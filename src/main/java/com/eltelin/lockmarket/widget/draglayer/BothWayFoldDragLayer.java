/*
 * Folds the layer's children around a vertical axis as the finger slides sideways. onTouchEvent
 * hands each event to slideTouch. The slide hooks turn horizontal distance into progress, set the
 * fold angle and flatten it again, and dispatchDraw applies the Camera rotation.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.eltelin.lockmarket.config.ConfigParser;

/**
 * 左右折叠解锁层：控件绕纵轴（位于层宽的axisPercentage处）随横向滑动折起，横向距离达到解锁条件即解锁（0）。
 * 解锁条件在0到1之间为层宽的比例，大于1为像素，未设置时为层宽的一半。
 */
public final class BothWayFoldDragLayer extends BaseDragLayer {

	private final ConfigParser.RotateParams rotateParams;
	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	/** 折叠角度，0为平放 */
	private float foldAngle = 0;

	public BothWayFoldDragLayer(Context context, Resources resources, String path,
			ConfigParser.RotateParams rotateParams) {
		super(context);
		this.rotateParams = rotateParams;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		slideTouch(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected float slideProgress(int dx, int dy) {
		float c = rotateParams.unlockConditions;
		// On a 1000-pixel layer, a condition of 0.4 needs 400 pixels, 300 needs 300 pixels, and 0
		// or less needs 500.
		return Math.abs(dx) / (c <= 0 ? getWidth() / 2f : c <= 1 ? c * getWidth() : c);
	}

	@Override
	protected void onSlide(int dx, int dy, float progress) {
		// dx 250 on width 1000 gives 22.5 degrees; the angle is capped at plus or minus 90.
		foldAngle = 90f * Math.max(-1f, Math.min(1f, dx / (float) getWidth()));
		invalidate();
	}

	@Override
	protected void onSlideEnd() {
		foldAngle = 0;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (foldAngle == 0) {
			super.dispatchDraw(canvas);
			return;
		}
		float axisX = getWidth() * rotateParams.axisPercentage;
		camera.save();
		camera.rotateY(foldAngle);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the axis point to the origin before the rotation and back after makes the fold
		// pivot at axisX, mid-height.
		matrix.preTranslate(-axisX, -getHeight() / 2f);
		matrix.postTranslate(axisX, getHeight() / 2f);
		int saveCount = canvas.save();
		canvas.concat(matrix);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
