/*
 * Parses a "min-max" string into an inclusive range of longs and tests numbers against it. Any
 * input it cannot parse becomes the shared EMPTY range.
 */
package com.peltadex.android.horizoncalllibrary;

public class NumberRange {
	public static final NumberRange EMPTY = new NumberRange(-1, -1);

	private final long min;
	private final long max;

	private NumberRange(long min, long max) {
		this.min = min;
		this.max = max;
	}

	public static final NumberRange parse(String numbers) {
		NumberRange range = EMPTY;

		if (StringUtils.isEmpty(numbers)) {
			range = EMPTY;
		}
		else {
			// Splitting on every hyphen turns "10-20" into two parts. A negative bound such as
			// "-5-10" gives three parts and falls to EMPTY.
			String[] minMax = numbers.split("-"); 

			if (minMax.length == 2) {
				try {
					long min = Long.parseLong(minMax[0]);
					long max = Long.parseLong(minMax[1]);

					if (min > max) {
						range = EMPTY;
					}
					else
						range = new NumberRange(min, max);
				} catch (Exception e) {
					range = EMPTY;
				}
			}
			else {
				range = EMPTY;
			}
		}

		return range;
	}

	public boolean contains(long number) {
		boolean contains = false;
		
		// EMPTY is recognised by identity, so it contains nothing, even though its bounds of -1 to
		// -1 would otherwise include -1.
		if (this != EMPTY) {
			// Both ends are inclusive, so "10-20" contains both 10 and 20.
			if (number >= min && number <= max) {
				contains = true;
			}
		}
		
		return contains;
	}

	@Override
	public String toString() {
		return "NumberRange: " + min + "-" + max + ",\n";
	}
}
