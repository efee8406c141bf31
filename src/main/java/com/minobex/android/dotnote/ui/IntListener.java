/*
 * Declares a callback, onChanged, that receives one int value.
 */
package com.minobex.android.dotnote.ui;

public interface IntListener {
	public abstract void onChanged(int value);
}
