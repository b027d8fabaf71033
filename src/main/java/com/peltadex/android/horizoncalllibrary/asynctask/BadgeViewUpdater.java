/*
 * Applies a badge update on the UI thread: it makes the owner's badge visible, fills the optional
 * text view, and clears a tab badge for certain ids.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class BadgeViewUpdater implements Runnable {
	/**
	 * Same view as owner.badgeView cast to TextView, or null when the request was not of type 2.
	 */
	final TextView badgeView;
	final int badgeType, count;
	final String tabId;
	final BadgeUpdateTask owner;

	BadgeViewUpdater(BadgeUpdateTask owner, int badgeType, TextView title, int total, String uid) {
		this.owner = owner;
		this.badgeType = badgeType;
		this.badgeView = title;
		this.count = total;
		this.tabId = uid;
	}

	@Override
	public void run() {
		if (owner.badgeView != null) {
			owner.badgeView.setVisibility(View.VISIBLE);
			if (badgeType == 3 && badgeView != null) {
				badgeView.setText(String.valueOf(count));
				// Counts of two digits or more, such as 12, switch to text size 10; smaller counts
				// keep the current size.
				if (count > 9) {
					badgeView.setTextSize(10);
				}
				if (MainActivity.instance != null) {
					badgeView.setBackground(MainActivity.instance.getResources()
							.getDrawable(DrawableIds.badge_red_dot));
				}
			} else {
				if (badgeView != null) {
					badgeView.setText("");
					if (MainActivity.instance != null) {
						badgeView.setBackground(MainActivity.instance.getResources()
								.getDrawable(DrawableIds.badge_red_dot_small));
					}
				}
			}
			// Ids "7" and "9" hide the badge on the tab at the index TabOrder gives for recents
			// and conversations; other ids leave the tab widget alone.
			if (tabId.equals("7")) {
				TextView currentTabBadge = (TextView) MainActivity.tabHost.getTabWidget()
						.getChildAt(TabOrder.getInstance().getRecentsTab())
						.findViewById(ViewIds.textViewBadge);
				currentTabBadge.setVisibility(View.GONE);
			} else if (tabId.equals("9")) {
				TextView currentTabBadge = (TextView) MainActivity.tabHost.getTabWidget()
						.getChildAt(TabOrder.getInstance().getConversationsTab())
						.findViewById(ViewIds.textViewBadge);
				currentTabBadge.setVisibility(View.GONE);
			}
		}
	}
}
