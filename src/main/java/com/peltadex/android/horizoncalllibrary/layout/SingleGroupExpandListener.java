/*
 * Keeps at most one group of expandableList open by collapsing the previously expanded group
 * whenever another one expands.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.ExpandableListView;

final class SingleGroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
    /**
     * Starts at -1 before any expansion, so the first expansion passes -1 to collapseGroup.
     */
    int lastExpandedGroup = -1;

    public void onGroupExpand(int groupPosition)
    {
        if (lastExpandedGroup != groupPosition)
            MessagesActivity.expandableList.collapseGroup(lastExpandedGroup);

        lastExpandedGroup = groupPosition;

    }
}
