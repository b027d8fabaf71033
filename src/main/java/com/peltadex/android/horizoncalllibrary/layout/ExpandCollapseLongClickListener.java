/*
 * Long-press listener that expands or collapses one group of the expandable list that directly
 * contains the pressed view. The collapse flag picks which of the two happens.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;

class ExpandCollapseLongClickListener implements View.OnLongClickListener {
    final ConversationsAdapter owner;
    final boolean collapse;
    final int groupPosition;

    ExpandCollapseLongClickListener(ConversationsAdapter owner, boolean collapse, int groupPosition) {
        this.owner = owner;
        this.collapse = collapse;
        this.groupPosition = groupPosition;
    }

    @Override
    public boolean onLongClick(View v1) {
        try {
            // If the direct parent is not that list type, the cast throws and the error is only
            // logged.
            PatchedExpandableListView listView = (PatchedExpandableListView) v1.getParent();
            if(!collapse){
                listView.expandGroup(groupPosition);
            }else{
                listView.collapseGroup(groupPosition);
            }
        } catch (ClassCastException e) {
            Session.logError(MessageConversationsFragment.TAG, "Layout parent has changed", e);
        }
        // The press is reported as handled even when the cast failed.
        return true;
    }
}
