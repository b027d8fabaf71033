// Stand-in for the Google Play Licensing library (LVL), which no package registry serves:
// its Base64 decoder as cloud/multipart/MultipartAssemblerImpl calls it. java.util.Base64 does
// the decoding.
package com.google.android.vending.licensing.util;

/**
 * Base64 decoding that reports bad input with a checked exception.
 */
public class Base64 {

    /**
     * Decodes standard Base64. White space is skipped; any other character outside the alphabet,
     * or bad padding, throws.
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
