/*
 * An ImageView that implements Checkable by copying its checked flag into the view's selected
 * state, so state_selected drawables follow the check.
 */
package com.minobex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

	private boolean checked;

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void setChecked(boolean checked) {
		setSelected(checked);
		this.checked = checked;
	}

	@Override
	public void toggle() {
		this.checked = !this.checked;
		setSelected(this.checked);
	}

}
