/*
 * Caches an inflated contact row's child views and its row kind on the row's tag, so bindView can
 * fill them directly.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactViewHolder2 {
	public ListItemType itemType;
	public RelativeLayout contentLayout;
	public TextView nameView;
	public ImageView photoView;
	public ImageView userBadge;
	public TextView idView;
}
