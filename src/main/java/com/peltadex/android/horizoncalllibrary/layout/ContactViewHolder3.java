/*
 * Holds the views of one contact-list row so bindView need not look them up again. For header rows
 * newView fills in only viewType, and every view field stays null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactViewHolder3 {
    public RelativeLayout contactLayout;
    public TextView displayNameView;
    public TextView contactIdView;
    public ImageView photoView;
    public CheckBox checkBox;
    public ContactViewType viewType;


    final CreateGroupActivity activity;

    public ContactViewHolder3(CreateGroupActivity activity) {
        this.activity = activity;
    }
}
