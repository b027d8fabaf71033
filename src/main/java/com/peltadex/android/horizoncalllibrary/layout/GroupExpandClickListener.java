/*
 * Click listener on a row that expands or collapses its group in the expandable list four parents
 * up. It then hides badges and the row's thumbnail and label.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;

class GroupExpandClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final boolean collapse;
    final int groupPosition;
    final RowViewHolder row;

    GroupExpandClickListener(ConversationsAdapter owner, boolean collapse, int groupPosition, RowViewHolder row) {
        this.owner = owner;
        this.collapse = collapse;
        this.groupPosition = groupPosition;
        this.row = row;
    }

    @Override
    public void onClick(View v1) {
        // This relies on the list being exactly four levels above the clicked view; any other
        // nesting makes the cast throw.
        PatchedExpandableListView listView = ((PatchedExpandableListView) v1.getParent().getParent().getParent().getParent());
        if(!collapse){
            listView.expandGroup(groupPosition);
        }else{
            listView.collapseGroup(groupPosition);
        }
        owner.activity.hideBadges(24);
        row.thumbnail.setVisibility(View.GONE);
        row.label.setVisibility(View.GONE);

    }
}
