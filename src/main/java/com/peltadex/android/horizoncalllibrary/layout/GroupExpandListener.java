/*
 * Keeps at most one recents group open: expanding a group collapses the previously expanded one,
 * unless the same group is expanded again.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ExpandableListView;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	int lastExpandedGroup = -1;

	public void onGroupExpand(int groupPosition) {
		if (lastExpandedGroup != groupPosition) {
			DialpadFragment.recentsList.collapseGroup(lastExpandedGroup);
		}
		lastExpandedGroup = groupPosition;
	}
}
