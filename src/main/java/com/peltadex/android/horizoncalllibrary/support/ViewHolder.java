/*
 * Holds one list row's views for reuse: header, avatar, three icons, title texts, status icon,
 * four detail texts, four buttons and footer, plus the RecentsAdapter it is given. It has no
 * logic, and its protected fields are for package code to fill and read.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	protected RelativeLayout headerLayout;

	protected ImageView avatarView;
	protected ImageView iconView1;
	protected ImageView iconView2;
	protected ImageView iconView3;
	protected RelativeLayout contentLayout;
	protected TextView titleView;
	protected TextView subtitleView;
	protected TextView timeView;
	protected TextView durationView;

	protected ImageView statusIcon;
	protected TextView detailView1;
	protected TextView detailView2;
	protected TextView detailView3;
	protected TextView detailView4;

	protected Button button1;
	protected Button button2;
	protected Button button3;
	protected Button button4;

	protected RelativeLayout footerLayout;
	final RecentsAdapter owner;

	protected ViewHolder(RecentsAdapter owner) {
		this.owner = owner;
	}
}
