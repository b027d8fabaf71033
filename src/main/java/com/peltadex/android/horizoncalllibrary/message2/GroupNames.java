/*
 * Helpers for group names inside group details: one undoes the backslash escapes and one builds
 * the sender label for announcements.
 */
package com.peltadex.android.horizoncalllibrary.message2;

/**
 * Group names as they travel inside ';'/','-separated group details: a separator in a name is
 * sent escaped with a backslash.
 */
public final class GroupNames {

    private GroupNames() {
    }

    public static String unescape(String name) {
        if (name == null) {
            return "";
        }
        // Null becomes an empty string. Otherwise the escapes are undone in this order, so "a\;b"
        // gives "a;b".
        return name.replace("\\;", ";").replace("\\,", ",").replace("\\\\", "\\");
    }

    /**
     * The sender name shown for a group announcement: the member, then the group in brackets.
     */
    public static String join(String memberName, String groupName) {
        // A null or empty group name leaves just the member name; otherwise "m" and "g" give "m
        // (g)".
        if (groupName == null || groupName.length() == 0) {
            return memberName;
        }
        return memberName + " (" + groupName + ")";
    }
}
