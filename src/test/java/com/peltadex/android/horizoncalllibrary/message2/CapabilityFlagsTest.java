/*
 * Tests the two CapabilityFlags helpers on plain int bit sets. hasNonAdminFlags disregards the
 * admin and owner bits, and isGroupOwner looks only at the owner bit.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How a member's group flags decide the entry box and the owner/admin tag. */
public class CapabilityFlagsTest {
	/**
	 * A flag value that hasNonAdminFlags counts as a non-admin capability, as the last assertion
	 * of the first test shows.
	 */
	private static final int MEMBER_CAPABILITY = 4;

	@Test
	public void adminBitsAloneAreNoMemberCapability() {
		assertFalse(CapabilityFlags.hasNonAdminFlags(0));
		assertFalse(CapabilityFlags.hasNonAdminFlags(CapabilityFlags.GroupAdmin.getBitValue()));
		// Zero, admin alone, and admin plus owner all give false: owner and admin bits alone never
		// count.
		assertFalse(CapabilityFlags.hasNonAdminFlags(CapabilityFlags.GroupAdmin.getBitValue() | CapabilityFlags.GroupOwner.getBitValue()));
		assertTrue(CapabilityFlags.hasNonAdminFlags(MEMBER_CAPABILITY | CapabilityFlags.GroupAdmin.getBitValue()));
	}

	@Test
	public void ownerIsTheOwnerBitWhateverElseIsSet() {
		assertTrue(CapabilityFlags.isGroupOwner(MEMBER_CAPABILITY | CapabilityFlags.GroupOwner.getBitValue()));
		assertFalse(CapabilityFlags.isGroupOwner(MEMBER_CAPABILITY | CapabilityFlags.GroupAdmin.getBitValue()));
	}
}
