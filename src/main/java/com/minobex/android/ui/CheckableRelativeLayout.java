/*
 * A RelativeLayout that acts as one Checkable item. After inflation it gathers every Checkable
 * view in its subtree. setChecked and toggle update its own flag, its selected state and each
 * gathered child.
 */
package com.minobex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
	private boolean checked;
	private ArrayList checkableChildren;

	public CheckableRelativeLayout(Context context)
	{
		super(context, null);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean isChecked()
	{
		return this.checked;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Only views present when inflation finishes are collected; children added later do not
		// follow the check state.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			collectCheckableChildren(child);
		}
	}

	@Override
	public void setChecked(boolean checked)
	{
		setSelected(checked);
		this.checked = checked;

		// The list stays null when the layout has no checkable descendant.
		if (this.checkableChildren != null)
			for (Object child : this.checkableChildren)
				((Checkable) child).setChecked(checked);
	}

	@Override
	public void toggle()
	{
		this.checked = !this.checked;
		setSelected(this.checked);

		// Each child flips its own state, so children stay in step with the layout only if they
		// matched it before the toggle.
		if (this.checkableChildren != null)
			for (Object child : this.checkableChildren)
				((Checkable) child).toggle();
	}

	/**
	 * Depth-first search: a Checkable that is also a ViewGroup is added, and its children are
	 * searched as well.
	 */
	private void collectCheckableChildren(View v) {
		if (v instanceof Checkable) {
			if (this.checkableChildren == null) {
				this.checkableChildren = new ArrayList();
			}
			this.checkableChildren.add(v);
		}

		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			final int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				final View viewChild = vg.getChildAt(i);
				collectCheckableChildren(viewChild);
			}
		}
	}
}
