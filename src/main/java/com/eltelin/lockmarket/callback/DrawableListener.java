/*
 * Callback that receives a Drawable once it is ready.
 */
package com.eltelin.lockmarket.callback;

import android.graphics.drawable.Drawable;

/**
 * 监听Drawable得到的接口
 *
 */
public interface DrawableListener {

	public void onDrawableReady(Drawable drawable);
}
