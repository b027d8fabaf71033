/*
 * Maps link states to string codes and back.
 */
package com.peltadex.android.horizoncalllibrary;

public enum LinkState {
    None("0"),
    Requested("1"),
    Linked("2"),
    Undefined("-1");
    
    private final String code;

    private LinkState(String code) {
        this.code = code;
    }

    /**
     * Matches the exact strings "0", "1" and "2". Any other code, such as "3" or " 1", gives
     * Undefined, and a null code throws because equals is called on it.
     */
    public static LinkState fromCode(String code) {
        if (code.equals("0")) {
            return None;
        }
        if (code.equals("1")) {
            return Requested;
        }
        if (code.equals("2")) {
            return Linked;
        }
        return Undefined;
    }

    public String getCode() {
        return this.code;
    }
}
