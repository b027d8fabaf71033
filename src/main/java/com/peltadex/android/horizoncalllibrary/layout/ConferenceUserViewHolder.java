/*
 * Plain holder for the views of one conference user row; ConferenceUsersAdapter.getView creates
 * one per call, fills every view field and stores it as the row view's tag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConferenceUserViewHolder{

	public ConferenceUserViewHolder(ConferenceUsersActivity activity) {
		this.activity = activity;
	}
	public RelativeLayout layout;
	public TextView nameView;
	public ImageView photoView;
	public ImageView userPhotoView;
	public TextView numberView;
	public TextView idView;
	public CheckBox checkBox;
	
	final ConferenceUsersActivity activity;
}
