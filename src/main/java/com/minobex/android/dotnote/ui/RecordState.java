/*
 * States that the record control's pause and stop clicks set.
 */
package com.minobex.android.dotnote.ui;

public enum RecordState {
	
	None,
	
	Start,
	
	Pause,
	
	Stop
}
