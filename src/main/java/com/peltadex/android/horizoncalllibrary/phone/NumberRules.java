/*
 * Decides whether a number is one of the app's hidden numbers by dropping a single leading '+' or
 * '#' and passing the rest to DbMessageWithTtl.isHiddenNumber.
 */
package com.peltadex.android.horizoncalllibrary.phone;

import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;

/**
 * Rules on phone numbers shown in lists.
 */
public final class NumberRules {
	private NumberRules() {
	}

	/**
	 * True for the app's hidden numbers (groups, services), which have no contact entry. They start
	 * with the hidden prefix in any of its forms: plain, long ("00"), international ("+") or
	 * alternative ("#").
	 */
	public static boolean isNonContactNumber(String number) {
		// Only one sign is dropped, so "+#1" keeps its '#', and the "00" form is passed on
		// unchanged. A null number throws NullPointerException.
		String plain = (number.startsWith("+") || number.startsWith("#")) ? number.substring(1) : number;
		return DbMessageWithTtl.isHiddenNumber(plain);
	}
}
