package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Two row kinds whose ordinals serve as the adapter's view-type numbers.
 */
public enum ContactViewType {
    LIST_ITEM,
    HEADER_ITEM
}
