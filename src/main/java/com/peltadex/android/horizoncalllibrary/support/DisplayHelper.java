package com.peltadex.android.horizoncalllibrary.support;

/**
 * Type of MessagesActivity.displayHelper. Nothing in the app sets or reads that field, so it has no members.
 */
public class DisplayHelper {
}
