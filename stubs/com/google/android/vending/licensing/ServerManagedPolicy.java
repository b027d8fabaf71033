// Stand-in for the Google Play Licensing library (LVL), which no package registry serves.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The policy that keeps the server's answers in obfuscated preferences. Nothing here allows
 * anything: the stand-in checker always refuses.
 */
public class ServerManagedPolicy implements Policy {

    /**
     * Ignores both; the library reads its saved answers here.
     */
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
