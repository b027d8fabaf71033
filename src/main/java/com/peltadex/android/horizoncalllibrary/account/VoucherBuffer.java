/*
 * Builds the voucher message once in its constructor and keeps a copy of the envelope's first 40
 * bytes in data.
 */
package com.peltadex.android.horizoncalllibrary.account;

/**
 * The first message on the legacy credit port (CallSignaling.CreditTopUp): the same 40-byte
 * envelope as RegistrationBuffer, with the voucher pin in the 10-byte name field and the user id
 * and message id as the id and time fields.
 */
public class VoucherBuffer
{
	public static final int voucherType = 83; // the registration envelope's type + 1

	public byte[] data = new byte[40];

	public VoucherBuffer(byte[] keyBytes, long userExt, String pin, long userId, long uniqueMessageId)
	{
		// The voucher type takes the envelope's type slot, and keyBytes is passed through
		// unchanged as the envelope's first argument.
		MessageEnvelope message = new MessageEnvelope(keyBytes, voucherType, userId, pin, uniqueMessageId);
		// The copy length is data.length, so the envelope buffer must have at least 40 bytes.
		System.arraycopy(message.buffer, 0, data, 0, data.length);
	}
}
