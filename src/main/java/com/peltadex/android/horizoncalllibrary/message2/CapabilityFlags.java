/*
 * Names the two admin bits of a member's capability flags and tests flag values against them.
 */
package com.peltadex.android.horizoncalllibrary.message2;

/**
 * The admin bits of a group member's capability flags, as the node keeps them per member in the
 * group permissions ("userExt=flags,..."). Every other bit is an ordinary member capability, such
 * as being allowed to post in the group.
 */
public enum CapabilityFlags {
	GroupAdmin(1),
	GroupOwner(2);

	/**
	 * Both admin bits together, 1 | 2 = 3, so the mask ~3 keeps every other bit.
	 */
	private static final int ADMIN_BITS = GroupAdmin.bitValue | GroupOwner.bitValue;

	private final int bitValue;

	private CapabilityFlags(int bitValue) {
		this.bitValue = bitValue;
	}

	public int getBitValue() {
		return bitValue;
	}

	/**
	 * True when the flags hold at least one ordinary member capability, whatever admin bits they
	 * also carry.
	 */
	public static boolean hasNonAdminFlags(int flags) {
		// For example, 3 gives false because only admin bits are set, and 5 gives true because of
		// bit 4.
		return (flags & ~ADMIN_BITS) != 0;
	}

	public static boolean isGroupOwner(int flags) {
		return (flags & GroupOwner.bitValue) != 0;
	}
}
