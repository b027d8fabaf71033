/*
 * Wraps a 64-bit mask tied to its owning account and reports whether a given bit index is set.
 */
package com.peltadex.android.horizoncalllibrary.account;

public class BitFlags {
    public BitFlags(final UserAccount owner, final long bits) {
        this.owner = owner;
        this.bits = bits;
        size = Long.SIZE;
    }

    /**
     * Indexes outside 0..63, e.g. -1 or 64, return false before the shift runs, so a shift past
     * the top bit cannot wrap around.
     */
    public boolean isBitSet(final int bit) {
        return bit >= 0 && bit < size && (this.bits & (1L << bit)) != 0;
    }

    final UserAccount owner;
    private long bits;
    private final int size;

}
