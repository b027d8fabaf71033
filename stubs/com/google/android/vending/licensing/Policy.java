// Stand-in for the Google Play Licensing library (LVL), which no package registry serves:
// the Policy interface with the response codes the library uses.
package com.google.android.vending.licensing;

/**
 * Decides from the licence server's answers whether the app may run.
 */
public interface Policy {

    int LICENSED = 0x0100;

    int NOT_LICENSED = 0x0231;

    int RETRY = 0x0123;
}
