package com.minobex.android.dotnote.ui;

/**
 * None is the initial state and the state after a reset; Stop is never set by the controller.
 */
public enum PlayState {
	None, Play, Stop, PauseByUser, PauseBySystem
}
