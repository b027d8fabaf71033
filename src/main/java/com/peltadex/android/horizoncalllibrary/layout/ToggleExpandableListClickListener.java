/*
 * Click handler that opens or closes the group menu, keyed on groupMenuLayout visibility. Closing
 * hides the menu and scroll view and detaches the expandable list's adapter. Opening loads the
 * group members, shows the menu, and first starts a membership check when no group permissions are
 * stored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.ExpandableListAdapter;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.asynctask.GroupMembershipsCheckerTask;

class ToggleExpandableListClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleExpandableListClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        if (MessagesActivity.groupMenuLayout.getVisibility() == View.VISIBLE) {
            MessagesActivity.groupMenuLayout.setVisibility(View.GONE);
            MessagesActivity.scrollView.setVisibility(View.GONE);
            // The cast selects the ExpandableListAdapter overload; a null adapter clears the list.
            MessagesActivity.expandableList.setAdapter((ExpandableListAdapter) null);
        } else {
            final String groupPermissions = Session.getGroupPermissions(MessagesActivity.conversationId);
            if (StringUtils.isEmpty(groupPermissions)) {
                // getUserNumber() must parse as a long, or Long.valueOf throws
                // NumberFormatException. The task is started without waiting, so loadGroupMembers
                // below runs at once.
                new GroupMembershipsCheckerTask(MessagesActivity.instance, Long.valueOf(MessagesActivity.getUserNumber()).longValue(), MessagesActivity.activeConversationId,
                        false).executeSafely(new String[0]);
            }
            this.activity.loadGroupMembers(MessagesActivity.confirmButton, MessagesActivity.dateLabel);
            MessagesActivity.groupMenuLayout.setVisibility(View.VISIBLE);
        }
    }
}
