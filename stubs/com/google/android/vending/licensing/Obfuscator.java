// Stand-in for the Google Play Licensing library (LVL), which no package registry serves:
// only what PreferenceObfuscator needs from an obfuscator.
package com.google.android.vending.licensing;

import java.security.GeneralSecurityException;

/**
 * Turns a stored preference value back into plain text.
 */
public interface Obfuscator {

    /**
     * @param key the preference key the value was stored under
     * @throws GeneralSecurityException if the value is not one stored for that key
     */
    String unobfuscate(String obfuscated, String key) throws GeneralSecurityException;
}
