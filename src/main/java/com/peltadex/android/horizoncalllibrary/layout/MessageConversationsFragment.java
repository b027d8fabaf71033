package com.peltadex.android.horizoncalllibrary.layout;

/**
 * The conversations list as hosted by MessageConversationsFragmentActivity. It is the
 * conversations tab itself; only the log tag is its own.
 */
public class MessageConversationsFragment extends ConversationsActivity {

	static final String TAG = MessageConversationsFragment.class.getName();
}
