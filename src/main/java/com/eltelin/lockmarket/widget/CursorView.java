/*
 * Cursor built on BaseCursorView that accepts a press only on a non-transparent pixel of its
 * bitmap, then plays the configured sound and tells the listener the press point before the base
 * class handles the event.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;

import com.eltelin.lockmarket.config.ConfigParser.RestrictedAreaItem;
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
			// A press on a fully transparent pixel (0), or outside the bitmap, returns false,
			// leaving the gesture to views below. cursorDrawable must be a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable)cursorDrawable).getBitmap();
			int pixel = x < bitmap.getWidth() && y < bitmap.getHeight() ? bitmap.getPixel(x, y) : 0;
			if(pixel == 0) {
				return false;
			}
			// The sound plays only for a positive soundId.
			if (soundId > 0) {
				SoundPlayer.play(soundId);
			}
			listener.onPageSelected(this, x, y);
		}
		// Every event after an accepted press, including moves and the release, still passes
		// through BaseCursorView.
		boolean result = super.onTouchEvent(event);
		Log.d("LockerCursorView", "----------------cursor onTouch:"+result);
		return result;
	}
}
