/*
 * Re-exports two theme style ids from R.style under the same names, as int constants that other
 * classes can reference.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Holds the ids of the app's style resources, each copied from the field of the same name in
 * R.style, for the dialogs and screens that theme themselves.
 */
public final class StyleResources {
    public static final int AppThemeNoTitleBar = R.style.AppThemeNoTitleBar;
    public static final int ConsentTheme = R.style.ConsentTheme;
}
