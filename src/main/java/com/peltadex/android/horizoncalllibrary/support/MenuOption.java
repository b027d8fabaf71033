/*
 * An immutable pair of a menu title and an icon resource id, read back through its two getters.
 */
package com.peltadex.android.horizoncalllibrary.support;

/**
 * One entry of a floating menu: its title and icon, as ItemArrayAdapter shows them.
 */
public class MenuOption {
	protected final String title;
	protected final int iconResId;

	public MenuOption(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}
}
