// Stand-in for the Google Play Licensing library (LVL), which no package registry serves:
// the checked exception of its Base64 decoder.
package com.google.android.vending.licensing.util;

/**
 * Thrown when the text given to Base64.decode is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
