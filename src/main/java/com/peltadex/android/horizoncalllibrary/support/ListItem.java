package com.peltadex.android.horizoncalllibrary.support;

/**
 * Element type of MessagesActivity.listItems, a list that is created and never filled, so it has no members.
 */
public class ListItem {
}
