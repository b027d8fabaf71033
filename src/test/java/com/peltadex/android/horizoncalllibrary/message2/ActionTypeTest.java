/*
 * Checks that ActionType.None has code 0 and that no two constants share a code. HashSet.add
 * returns false on a repeat, which names the constant in the failure.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The registration action codes RegistrationTask sends with the Register message. */
public class ActionTypeTest {

	@Test
	public void plainRegistrationSendsZeroAndEveryActionItsOwnCode() {
		assertEquals(0, ActionType.None.getCode());
		Set<Byte> codes = new HashSet<Byte>();
		for (ActionType type : ActionType.values()) {
			assertTrue(type + " shares its code", codes.add(type.getCode()));
		}
	}
}
