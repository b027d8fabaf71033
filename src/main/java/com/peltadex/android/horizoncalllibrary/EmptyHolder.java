/*
 * Declares a final class with no members beyond its implicit constructor.
 */
package com.peltadex.android.horizoncalllibrary;

public final class EmptyHolder {
}
