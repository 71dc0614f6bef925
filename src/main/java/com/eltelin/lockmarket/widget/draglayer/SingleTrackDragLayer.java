/*
 * Adds one method to the single-cursor drag layer: it makes a track image a drag listener of the
 * layer, so that image is told when a drag starts and ends.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;

import com.eltelin.lockmarket.widget.MsgImageView;

/**
 * 单轨迹拖动层：光标沿配置的轨迹（range、angle）拖动，拖到目标上由目标发出解锁代码
 */
public final class SingleTrackDragLayer extends SingleMXDraglayer {

	public SingleTrackDragLayer(Context context) {
		super(context);
	}

	/** 轨迹图片：拖动开始时收到3001，结束时收到3003 */
	public final void registerTrackView(MsgImageView view) {
		addDragListener(view);
	}
}
