/*
 * Holds references to one row's widgets (a layout, two image views, three text views and four
 * buttons) together with the GroupMembersAdapter that created it; only the owner is set by the
 * constructor, and every widget field stays null until assigned.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRecentsHolder{
	final GroupMembersAdapter owner;
	protected LinearLayout rootLayout;
	protected ImageView typeIcon;
	protected TextView titleView;
	protected TextView subtitleView;
	protected TextView detailView;
	protected ImageView iconView;
	protected Button primaryButton;
	protected Button secondaryButton;
	protected Button tertiaryButton;
	protected Button quaternaryButton;
	
	protected BaseRecentsHolder(final GroupMembersAdapter owner)
	{
		this.owner = owner;
	}
}
