/*
 * Click listener that starts a message action for the stored contact, using the filter box text as
 * the message. It first hides the conversation list when that list has footer views.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SelectContactClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final String contact;

    SelectContactClickListener(ConversationsAdapter owner, String contact) {
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        // Any exception, for example from a null filter box, is logged and the click does nothing
        // further.
        try{
            if(MessageConversationsFragment.conversationList != null &&
                    MessageConversationsFragment.conversationList.getFooterViewsCount() > 0){
                MessageConversationsFragment.conversationList.setVisibility(View.INVISIBLE);
            }
            String messageText = MessageConversationsFragment.filterEditText.getText().toString();
            MainActivity.startAction(owner.activity.getActivity(), contact, ActionType.MESSAGE, null, messageText);

        }catch (Exception e){
            Session.logError(MessageConversationsFragment.TAG, "Error Selecting Contact", e);
        }
    }
}
