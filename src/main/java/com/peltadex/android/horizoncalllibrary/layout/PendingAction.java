package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Type of MessagesActivity.pendingAction, which is only ever set to null, so it has no members.
 */
public class PendingAction {
}
