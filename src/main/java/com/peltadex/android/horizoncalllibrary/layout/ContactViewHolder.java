/*
 * Holds one row's views for ContactsCursorAdapter; header rows get only itemType set, so their
 * other view fields stay null and bindView checks itemType first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactViewHolder{

	public ContactViewHolder(ConferenceAddUserActivity activity) {
		this.activity = activity;
	}
	public RelativeLayout layout;
	public TextView nameView;
	public ImageView photoView;
	public TextView idView;
	public CheckBox checkBox;
	public ContactRowType itemType;
	
	final ConferenceAddUserActivity activity;
}
