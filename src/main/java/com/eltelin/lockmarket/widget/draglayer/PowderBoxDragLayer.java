/*
 * Registers itself as its own drag callback. During a drag only the image for the cursor's action
 * stays visible: call and sms pick their own images, and anything else picks the unlock image. At
 * drag end all three become opaque again.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;

import com.eltelin.lockmarket.callback.PageChangeListener.PageScrollCallback;
import com.eltelin.lockmarket.callback.ToggleListener;
import com.eltelin.lockmarket.widget.BaseCursorView;
import com.eltelin.lockmarket.widget.MsgImageView;

/**
 * 粉盒拖动层：光标拖到目标上由目标发出解锁代码；拖动时只显示与光标动作（call、sms，其余为解锁）对应的图片
 */
public final class PowderBoxDragLayer extends AllRangeDragLayer implements PageScrollCallback {

	public MsgImageView callImage;
	public MsgImageView unlockImage;
	public MsgImageView smsImage;

	public PowderBoxDragLayer(Context context) {
		super(context);
		addDragCallback(this);
	}

	@Override
	public void onPageScrolled(ToggleListener source) {
		String action = source instanceof BaseCursorView ? ((BaseCursorView) source).item.action : null;
		// A null or unknown action selects unlockImage, and so does a source that is not a
		// BaseCursorView.
		MsgImageView shown = "call".equals(action) ? callImage : "sms".equals(action) ? smsImage : unlockImage;
		for (MsgImageView v : new MsgImageView[] { callImage, unlockImage, smsImage }) {
			if (v != null) {
				v.setAlpha(v == shown ? 1f : 0f);
			}
		}
	}

	@Override
	public void onPageReset() {
		for (MsgImageView v : new MsgImageView[] { callImage, unlockImage, smsImage }) {
			if (v != null) {
				v.setAlpha(1f);
			}
		}
	}
}
