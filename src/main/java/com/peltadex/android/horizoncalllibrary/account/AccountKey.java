/*
 * Keeps an account name, a verified flag and a display value that Session resolves once in the
 * constructor. Equality and hashing both ignore the letter case of the name, so keys that differ
 * only in case match in hash-based collections.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.Session;

public class AccountKey {
    protected boolean verified;
    protected String name;
    protected String displayValue;

    //----------------------------------------------------------------------------------------------------------------

    public AccountKey(final String name, final boolean verified) {
        this.name = name;
        this.verified = verified;
        // The display value is resolved only here; no method in this class updates it afterwards.
        this.displayValue = Session.getContactName(this.name, false);
    }

    //----------------------------------------------------------------------------------------------------------------

    public String getName() {
        return this.name;
    }

    public String getDisplayValue() {
        return this.displayValue;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the name counts, compared without case; the verified flag and the display value
        // play no part.
        final AccountKey keyObj = (AccountKey) obj;
        return this.name.equalsIgnoreCase(keyObj.getName());
    }

    @Override
    public int hashCode() {
        // Folds case per character the same way equalsIgnoreCase compares.
        int hash = 0;
        for (int i = 0; i < this.name.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
        }
        return hash;
    }
}
