/*
 * Pairs each action kind with a fixed byte code held privately.
 */
package com.peltadex.android.horizoncalllibrary;

public enum ActionType {
    None((byte) 0),
    Call((byte) 1),
    Surf((byte) 2),
    Message((byte) 3);
    private final byte code;

    private ActionType(byte b) {
        this.code = b;
    }
}
