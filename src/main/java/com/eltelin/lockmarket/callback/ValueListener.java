/*
 * Callback that is told each new integer value when it changes.
 */
package com.eltelin.lockmarket.callback;

public interface ValueListener {
	void onValueChanged(int value);
}
