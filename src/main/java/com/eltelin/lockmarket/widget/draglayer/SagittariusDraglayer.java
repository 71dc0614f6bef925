/*
 * Adds no behaviour to AllRangeDragLayer; the constructor does not use its resources or path
 * arguments.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;

/**
 * 射手座拖动层：光标拖到目标上由目标发出代码；在光标以外整屏滑过屏幕宽度的2/5时，由本层的解锁监听收到0
 */
public final class SagittariusDraglayer extends AllRangeDragLayer {

	public SagittariusDraglayer(Context context, Resources resources, String path) {
		super(context);
	}
}
