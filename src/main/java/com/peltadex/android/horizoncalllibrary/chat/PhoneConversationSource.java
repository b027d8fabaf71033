/*
 * Builds the Conversation and Contact lists sent to a Web Client. Conversations come from the
 * app's own Chats table through the ChatDatabaseHelper singleton, newest Date first. Contacts come
 * from the contacts provider through the ContentResolver given at construction. Each method opens
 * one cursor, maps every row to a DAO and closes the cursor in finally, so a row that fails to map
 * still releases it.
 */
package com.peltadex.android.horizoncalllibrary.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Contact;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's data for a Web Client: the app's chats (Chats table) and the phone's contacts with
 * their numbers (contacts provider).
 */
public class PhoneConversationSource implements ConversationContactSource {

    /**
     * Used only by getContacts; conversations are read from the app's database instead.
     */
    private final ContentResolver resolver;

    public PhoneConversationSource(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public List<Conversation> getConversations() {
        List<Conversation> conversations = new ArrayList<Conversation>();
        Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT _id, PrettyName, GroupID, NewTextMessages FROM Chats ORDER BY Date DESC", null);
        try {
            while (c.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.setId(c.getInt(0));
                conversation.setPrettyName(c.getString(1));
                // A null GroupID, or one that is not above 0, marks a one-to-one chat.
                conversation.setIsGroup(!c.isNull(2) && c.getLong(2) > 0);
                conversation.setHasUnreadMessages(c.getInt(3) > 0);
                conversations.add(conversation);
            }
        } finally {
            c.close();
        }
        return conversations;
    }

    /**
     * A number that is not all digits once '+', spaces and dashes are removed is sent as 0.
     */
    @Override
    public List<Contact> getContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        // There is no selection or sort, so the query returns one row per stored phone number. A
        // contact with two numbers therefore yields two Contacts with the same id.
        Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        // ContentResolver.query can return null, for example when the provider is unavailable; the
        // empty list is returned then.
        if (c == null) {
            return contacts;
        }
        try {
            while (c.moveToNext()) {
                String number = c.getString(2) == null ? "" : c.getString(2).replaceAll("[+ \\-]", "");
                // Up to 18 digits always fit in a long. For example, "+44 20-7946" becomes
                // 44207946, while "(020) 7946" or a 19-digit number gives 0.
                long simNumber = number.matches("\\d{1,18}") ? Long.parseLong(number) : 0;
                contacts.add(new Contact(c.getLong(0), c.getString(1), 0, simNumber));
            }
        } finally {
            c.close();
        }
        return contacts;
    }
}
