// Stand-in for the Google Play Licensing library (LVL), which no package registry serves.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The licence check. There is no licence server here, so every check is refused: the callback's
 * dontAllow is called with NOT_LICENSED.
 */
public class LicenseChecker {

    /**
     * Ignores its arguments; the library throws IllegalArgumentException on a bad key.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
