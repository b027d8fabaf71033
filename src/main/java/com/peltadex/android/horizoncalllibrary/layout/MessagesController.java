package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Type of MessagesActivity.controller. Nothing in the app sets or reads that field, so it has no members.
 */
public class MessagesController {
}
