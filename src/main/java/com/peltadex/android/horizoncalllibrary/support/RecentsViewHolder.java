/*
 * Caches the child views of one recents row so they can be filled without being looked up again.
 * The texts, the icons and the menu buttons are kept in separate fields. All of them start null,
 * and this class never assigns them.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one recents row (group row or its menu row). The row layout, texts and avatar come
 * from ViewHolder; this adds the call details, the row icons and the menu buttons.
 */
class RecentsViewHolder extends ViewHolder {
	protected TextView callDurationView;
	protected TextView unitsView;
	protected TextView dataUsedView;
	protected TextView badgeView;

	protected ImageView callTypeIcon;
	protected ImageView optionsIcon;
	protected ImageView contactIcon;

	protected Button viewContactButton;
	protected Button deleteButton;
	protected Button callButton;
	protected Button messageButton;

	RecentsViewHolder(RecentsAdapter owner) {
		super(owner);
	}
}
