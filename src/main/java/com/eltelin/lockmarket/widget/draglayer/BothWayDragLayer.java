/*
 * Keeps the cursor on one horizontal line by replacing each touch's y during a drag.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双向拖动层：光标只能向左向右拖动，拖到目标上由目标发出解锁代码
 */
public final class BothWayDragLayer extends AllRangeDragLayer {

	public BothWayDragLayer(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 拖动中纵坐标固定，光标的上边距保持在起点
		if (dragging && dragSource != null) {
			// The y is fixed at startTop plus halfHeight, so horizontal movement alone moves the
			// cursor.
			event.setLocation(event.getX(), startTop + halfHeight);
		}
		return super.onTouchEvent(event);
	}
}
