/*
 * Caches a document grid cell's thumbnail and check views, stored as the cell's tag.
 */
package com.minobex.android.dotnote.adapter;

import android.widget.ImageView;

import com.minobex.android.ui.CheckableImageView;

// note item grid holder
final class GridItemHolder
{
	ImageView thumbView;
	CheckableImageView checkView;
}
