/*
 * Callback for a switch-like control: toggled state, open and close.
 */
package com.eltelin.lockmarket.callback;

public interface ToggleListener {

	public void onToggled(boolean open);
	
	public void onOpen();
	
	public void onClose();
}
