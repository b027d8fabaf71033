/*
 * Holds three float coefficients, read as x, y and z and parsed from strings, with equality based
 * on their values.
 */
package com.peltadex.android.horizoncalllibrary.node;

import java.util.Arrays;

public class VoipCoefficients
{

	/**
	 * Zero-filled by default, so the no-argument constructor yields 0, 0, 0.
	 */
	private float[] coefficients = new float[3];

	public VoipCoefficients() { }
	public VoipCoefficients(String x, String y, String z)
	{
		// Float.parseFloat throws on null or non-numeric text: "1.5" parses, but "1,5" throws
		// NumberFormatException.
		coefficients[0] = Float.parseFloat(x);
		coefficients[1] = Float.parseFloat(y);
		coefficients[2] = Float.parseFloat(z);
	}

	/**
	 * The null and length checks fall back to 0; with the fixed three-element array they always
	 * pass.
	 */
	public float getX() { return (coefficients != null && coefficients.length >= 1?coefficients[0]:0); }

	public float getY() { return (coefficients != null && coefficients.length >= 2?coefficients[1]:0); }

	public float getZ() { return (coefficients != null && coefficients.length >= 3?coefficients[2]:0); }

	@Override public boolean equals(Object obj)
	{
		boolean result = false;
		if (this == obj)
			result = true;
		else if (obj != null && this.getClass() == obj.getClass())
		{
			VoipCoefficients rhs = (VoipCoefficients) obj;
			result = Arrays.equals(coefficients, rhs.coefficients);
		}
		return result;
	}

	@Override public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Equal coefficient arrays give equal hashes, which keeps hashCode consistent with equals.
		result = prime * result + Arrays.hashCode(coefficients);
		return result;
	}

	@Override public String toString()
	{
		return "VoipCoefficients [_coefs=" + Arrays.toString(coefficients) + "]";
	}

}
