package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;

import com.eltelin.lockmarket.config.RestrictedAreaItem;
import com.eltelin.lockmarket.util.SoundPlayer;

public final class CursorView extends BaseCursorView {
	
	public CursorView(Context context, RestrictedAreaItem config, Resources res,
			String packName) {
		super(context, config, res, packName);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press on a fully transparent pixel (0) returns false, leaving the gesture to views
			// below. getPixel needs x and y inside the bitmap, and cursorDrawable must be a
			// BitmapDrawable.
			int pixel = ((BitmapDrawable)cursorDrawable).getBitmap().getPixel(x, y);
			if(pixel == 0) {
				return false;
			}
			if (soundId > 0) {
				SoundPlayer.play(soundId);
			}
			listener.onCursorDown(CursorView.this, x, y);
		}
		boolean result = super.onTouchEvent(event);
		Log.d("LockerCursorView", "----------------cursor onTouch:"+result);
		return result;
	}
}
