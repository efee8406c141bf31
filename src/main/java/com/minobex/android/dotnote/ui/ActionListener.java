package com.minobex.android.dotnote.ui;

/**
 * <p>Handler of the button bar (CBtnBarControlView): each method is one button, named by its place on
 * the bar; isEnabled is asked before any of them runs.
 */
public interface ActionListener {

	void play();

	void pause();

	void stop();

	void next();

	void rewind();

	void previous();

	boolean isEnabled();
}
