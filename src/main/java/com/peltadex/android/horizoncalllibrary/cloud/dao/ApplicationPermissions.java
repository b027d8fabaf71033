/*
 * None is the only constant, so no other permission can be expressed.
 */
package com.peltadex.android.horizoncalllibrary.cloud.dao;

/**
 * What the web client may do on this account; sent with the initialisation data.
 */
public enum ApplicationPermissions {
    None
}
