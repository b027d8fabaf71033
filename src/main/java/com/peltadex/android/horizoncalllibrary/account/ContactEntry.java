/*
 * Holds one contact's name and number as an immutable value for the dialpad's suggestion list,
 * which is sorted through compareTo.
 */
package com.peltadex.android.horizoncalllibrary.account;

/**
 * One phone number of an address-book contact, as the dialpad's contact suggestions list it.
 */
public class ContactEntry implements Comparable<ContactEntry> {
    /**
     * All three fields are final and set only in the constructor, so an entry never changes after
     * it is built.
     */
    protected final long contactId;
    protected final String displayName;
    protected final String phoneNumber;

    public ContactEntry(final long contactId, final String displayName, final String phoneNumber) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public long getContactId() {
        return this.contactId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Suggestions are listed alphabetically by name.
     */
    @Override
    public int compareTo(final ContactEntry other) {
        // Case is ignored, so "anna" and "Anna" compare equal. A null display name on either side
        // throws NullPointerException. Two numbers of the same contact also compare equal.
        return this.displayName.compareToIgnoreCase(other.displayName);
    }
}
