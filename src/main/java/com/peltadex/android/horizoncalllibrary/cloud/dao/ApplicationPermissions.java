package com.peltadex.android.horizoncalllibrary.cloud.dao;

/**
 * What the app lets a linked Web Client do, sent in the Initialisation message.
 */
public enum ApplicationPermissions {
    None
}
