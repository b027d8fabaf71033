package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Type of MessagesActivity.messageAdapter. Nothing in the app sets or reads that field (the list uses MessageCursorAdapter), so it has no members.
 */
public class MessageAdapter {
}
