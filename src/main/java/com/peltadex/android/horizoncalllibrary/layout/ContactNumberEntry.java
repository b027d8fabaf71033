/*
 * Holds one label and phone number read for a contact, tied to the chooser activity that created
 * it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactNumberEntry {
	private final String label;
	private final String number;
	final QuickAllContactsChooserActivity activity;

	public ContactNumberEntry(QuickAllContactsChooserActivity activity, String label, String number) {
		this.activity = activity;
		this.label = label;
		this.number = number;
	}
}
