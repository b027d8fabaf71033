package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View holder for a contact or header row, with public fields filled by whoever inflates the row
 * and a ListRowType telling which kind it is.
 */
public class ContactRowHolder{
	public RelativeLayout layout;
	public TextView nameView;
	public ImageView photoView;
	public TextView idView;
	public ListRowType itemType;
	public ImageView selectedIcon;
}
