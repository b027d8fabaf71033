/*
 * Remembers the last expanded group of the shared conversation list and collapses it when a
 * different group opens.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ExpandableListView;

// Keeps only one group expanded at a time.
class GroupExpandListener2 implements ExpandableListView.OnGroupExpandListener
{
    /**
     * Index of the group expanded last; it starts at -1.
     */
    int expandedGroup;
    final ConversationsActivity outer;
    
    GroupExpandListener2(final ConversationsActivity activity) {
        super();
        this.outer = activity;
        this.expandedGroup = -1;
    }
    
    @Override
    public void onGroupExpand(final int n) {
        if (this.expandedGroup != n) {
            // For example, expanding group 2 and then 5 collapses 2 and stores 5, while expanding
            // 5 again collapses nothing.
            ConversationsActivity.conversationList.collapseGroup(this.expandedGroup);
        }
        this.expandedGroup = n;
    }
}
