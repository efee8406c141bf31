package com.minobex.android.dotnote.ui;

/**
 * <p>Handler of the button bar (CBtnBarControlView): each method is the action of one button;
 * isEnabled is asked before share, delete, archive and annotate run.
 */
public interface ActionListener {

	void share();

	void delete();

	void archive();

	void annotate();

	void ok();

	void cancel();

	/**
	 * Not asked before ok or cancel, which run whenever clicked.
	 */
	boolean isEnabled();
}
