/*
 * Holds one row of the contact screen: a type string, the number or email address, and a mutable
 * selected flag that starts false and is toggled by the adapter and its listeners.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactNumber {
	final ViewContactActivity activity;
	private final String type;
	private final String number;
	private boolean selected;

	public ContactNumber(final ViewContactActivity activity, final String type,
			final String number) {
		this.activity = activity;
		this.type = type;
		this.number = number;
		selected = false;
	}

	public String getType() {
		return type;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getNumber() {
		return number;
	}

	public boolean isSelected() {
		return selected;
	}
}
