/*
 * Declares a source that hands out conversations and contacts as two lists, leaving where they
 * come from to implementations.
 */
package com.peltadex.android.horizoncalllibrary.chat;

import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Contact;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Conversation;

import java.util.List;

public interface ConversationContactSource {

    List<Conversation> getConversations();

    List<Contact> getContacts();
}
