package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the row's views so binding need not look them up again.
 */
public class ContactViewHolder4 
{

	public RelativeLayout container;

	public ImageView photoView;

	public TextView displayNameView;
	public TextView idView;

	public CheckBox checkBox;
	/**
	 * Set in newView, HEADER_ITEM for a header row; the adapter uses it to choose how to bind.
	 */
	public ContactRowType2 type;
	final QuickAllContactsChooserActivity activity;

	public ContactViewHolder4(QuickAllContactsChooserActivity activity) {
		this.activity = activity;
	}


}
