/*
 * Pairs a phone's type label with its number; ContactsCursorAdapter builds one for each phone row
 * it reads for a contact.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ContactEntry {
	public ContactEntry(ConferenceAddUserActivity activity, String label, String number) {
		this.activity = activity;
		this.label = label;
		this.number = number;
	}
	
	final ConferenceAddUserActivity activity;

	private final String label;

	private final String number;
}
