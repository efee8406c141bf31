/*
 * Caches a page grid cell's thumbnail and check views as the cell's tag.
 */
package com.minobex.android.dotnote.adapter;

import android.widget.ImageView;

import com.minobex.android.ui.CheckableImageView;

final class PageGridHolder
{
	ImageView thumbView;
	CheckableImageView checkView;
}
