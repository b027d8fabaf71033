package com.peltadex.android.horizoncalllibrary;

/**
 * Encapsulates two distinct GUI messaging contexts.
 */
public enum UpdateSource {
	
	/**
	 * Says whether a GUI update comes from the conversation list or from inside a conversation.
	 */
	Updating_From_Conversation_List,
	Updating_From_Within_Conversation
}
