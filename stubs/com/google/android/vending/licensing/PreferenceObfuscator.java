// Stand-in for the Google Play Licensing library (LVL), which no package registry serves:
// reading obfuscated preferences, the only use layout/LicenseCheckCallback makes of it.
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

/**
 * Reads preferences whose values were stored through an Obfuscator.
 */
public class PreferenceObfuscator {
    private final SharedPreferences preferences;
    private final Obfuscator obfuscator;

    public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
        preferences = sp;
        obfuscator = o;
    }

    /**
     * Returns defValue when nothing is stored under key or the stored value does not read back.
     */
    public String getString(String key, String defValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return obfuscator.unobfuscate(value, key);
        } catch (GeneralSecurityException e) {
            return defValue;
        }
    }
}
