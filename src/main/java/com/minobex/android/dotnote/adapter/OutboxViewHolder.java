/*
 * Caches one outbox row's child views so OutboxAdapter rebinds recycled rows without repeated
 * lookups.
 */
package com.minobex.android.dotnote.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.minobex.android.ui.CheckableImageView;

final class OutboxViewHolder
{
	ImageView			thumbnail;
	ImageView			fileIcon;
	ImageView			audioIcon;
	CheckableImageView	checkBox;
	TextView			title;
	TextView			description;
}
