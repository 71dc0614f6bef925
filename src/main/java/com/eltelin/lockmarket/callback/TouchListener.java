/*
 * Callback for show, hide and deciding whether touches are intercepted.
 */
package com.eltelin.lockmarket.callback;

public interface TouchListener {
	
	void onShow();
	
	void onHide();
	
	boolean onInterceptTouch(ToggleListener view, boolean slidingSwitch);
}
