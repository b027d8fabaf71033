/*
 * Filters the conversation list as the search text changes and shows the clear button only while
 * there is text. Only onTextChanged has a body.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher
{
    final ConversationsActivity outer;
    
    SearchTextWatcher(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void afterTextChanged(final Editable editable) {
    }
    
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        final String string = charSequence.toString();
        // Visibility 8 is View.GONE and 0 is View.VISIBLE, so an empty query removes the button
        // from the layout.
        if (string.length() == 0) {
            ConversationsActivity.clearSearchButton.setVisibility(8);
        }
        else {
            ConversationsActivity.clearSearchButton.setVisibility(0);
        }
        // With no adapter yet, only the button changes. Otherwise the adapter is handed
        // ConversationsActivity.cursor, so the load call must run first.
        if (ConversationsActivity.adapter != null) {
            ConversationsActivity.loadConversations(false, string);
            ConversationsActivity.adapter.changeCursor(ConversationsActivity.cursor);
            ConversationsActivity.adapter.notifyDataSetChanged();
        }
    }
}
