/*
 * Holds the views of one suggested-contact row, which SuggestedContactAdapter.getView looks up and
 * fills on each bind, plus a reference to that adapter.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactViewHolder {
	public RelativeLayout contactLayout;
	public TextView phoneNumberView;
	public TextView displayNameView;
	public TextView contactIdView;
	public ImageView contactImageView;
	public ImageView userImageView;
    final SuggestedContactAdapter adapter;
    public ContactViewHolder(SuggestedContactAdapter adapter)
    {
    	this.adapter = adapter;	
    }
}
