/*
 * Expands or collapses a recents group when its options icon is tapped, then passes event 26 to
 * DialpadFragment and hides that row's new-item badges.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class ExpandToggleListener implements View.OnClickListener
{
	final RecentsAdapter owner;
	final boolean expanded;
	final int groupPosition;
	final RecentsViewHolder holder;
	ExpandToggleListener(final RecentsAdapter owner, final boolean expanded, final int groupPosition, final RecentsViewHolder holder)
	{
		this.owner = owner;
		this.expanded = expanded;
		this.groupPosition = groupPosition;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v)
	{
		// Climbs exactly four parent levels from the icon to the list view, so this cast depends
		// on the row layout keeping that nesting.
		PatchedExpandableListView listView = (PatchedExpandableListView) v.getParent().getParent().getParent().getParent();
			
		// expanded is the state captured when the row was bound, so a tap always requests the
		// opposite of that state.
		if (!expanded)
			listView.expandGroup(this.groupPosition);
		else
			listView.collapseGroup(this.groupPosition);
		DialpadFragment.processEvent(26);
		holder.statusIcon.setVisibility(View.GONE);
		holder.badgeView.setVisibility(View.GONE);
	}
}
