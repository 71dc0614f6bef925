package com.eltelin.lockmarket.callback;

/**
 * 当Layout被关闭的时候被回调
 *
 */
public interface CloseListener {

	/**
	 * 注销回调
	 */
	public void onDismiss();
}
