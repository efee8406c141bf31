/*
 * Two-valued side choice, with no fields or methods.
 */
package com.minobex.android.dotnote.ui;

public enum PanelSide {
	
	Left,
	Right;
}
