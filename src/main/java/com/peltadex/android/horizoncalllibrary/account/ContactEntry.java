package com.peltadex.android.horizoncalllibrary.account;

/**
 * One phone number of an address-book contact, as the dialpad's contact suggestions list it.
 */
public class ContactEntry {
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
}
