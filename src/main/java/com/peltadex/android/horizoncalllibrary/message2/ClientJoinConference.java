/*
 * Parses an incoming join-conference payload into immutable call fields. The generic data is not
 * taken from the payload. It starts empty and is attached later through setGenericData, which also
 * passes it to CallSignaling.parseGenericData. equals and hashCode cover every field, including
 * the attached generic data.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClientJoinConference
{



	protected final MiniHeader miniHeader; 			
	protected final long callerUserExt; 				
	protected final long conversationId; 
	protected final float coeff;
	protected final long conferenceNumber;
	protected final long numberDialled;
	protected final short genericDataSize; 		//size of the generic data
	private String genericData;

	
	/**
	 * The little-endian layout is: 6-byte mini header, caller ext (8), conversation id (8), coeff
	 * float (4), conference number (8), number dialled (8) and generic data size (2). That makes
	 * 44 bytes, read strictly in this order. A shorter payload throws BufferUnderflowException.
	 */
	public ClientJoinConference(byte[] payload)
	{
		ByteBuffer b = ByteBuffer.wrap(payload);
		b.order(ByteOrder.LITTLE_ENDIAN);
		byte[] mhb = new byte[6];
		b.get(mhb);
		miniHeader = new MiniHeader(mhb);
		callerUserExt = b.getLong();
		conversationId = b.getLong();
		coeff = b.getFloat();
		conferenceNumber = b.getLong();
		numberDialled = b.getLong();
		genericDataSize = b.getShort();
		// Starts as an empty string rather than null, so equals and toString work before any data
		// is attached.
		genericData = "";
	}
	
	public short getGenericDataSize()
	{
		return genericDataSize;
	}

	/**
	 * Always delegates with parseStringToList set to true.
	 */
	public void setGenericData(String genericData)
	{
		this.genericData = genericData;
		setGenericData(this.genericData, true);
	}
	/**
	 * Stores the string before handing it to CallSignaling.parseGenericData, so this object keeps
	 * the raw text whatever the parser does with it.
	 */
	public void setGenericData(String genericData, boolean parseStringToList)
	{
		this.genericData = genericData;
		CallSignaling.parseGenericData(this.genericData, parseStringToList);
	}

	public long getCallerUserExt()
	{
		return callerUserExt;
	}

	public long getConversationId()
	{
		return conversationId;
	}

	public float getCoeff()
	{
		return coeff;
	}

	public long getConferenceNumber()
	{
		return conferenceNumber;
	}

	public long getNumberDialled()
	{
		return numberDialled;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ClientJoinConference that = (ClientJoinConference) o;

		if (callerUserExt != that.callerUserExt)
			return false;
		if (conversationId != that.conversationId)
			return false;
		// Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
		if (Float.compare(that.coeff, coeff) != 0)
			return false;
		if (conferenceNumber != that.conferenceNumber)
			return false;
		if (numberDialled != that.numberDialled)
			return false;
		if (genericDataSize != that.genericDataSize)
			return false;
		if (miniHeader != null ? !miniHeader.equals(that.miniHeader) : that.miniHeader != null)
			return false;
		return !(genericData != null ? !genericData.equals(that.genericData) : that.genericData != null);

	}

	@Override
	public int hashCode()
	{
		int result = miniHeader != null ? miniHeader.hashCode() : 0;
		result = 31 * result + (int) (callerUserExt ^ (callerUserExt >>> 32));
		result = 31 * result + (int) (conversationId ^ (conversationId >>> 32));
		// The test -0.0f != +0.0f is false, so both zeros hash to 0. Objects that equals keeps
		// apart may therefore share a hash, which the hashCode contract allows.
		result = 31 * result + (coeff != +0.0f ? Float.floatToIntBits(coeff) : 0);
		result = 31 * result + (int) (conferenceNumber ^ (conferenceNumber >>> 32));
		result = 31 * result + (int) (numberDialled ^ (numberDialled >>> 32));
		result = 31 * result + (int) genericDataSize;
		result = 31 * result + (genericData != null ? genericData.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "ClientJoinConference{" + "miniHeader=" + miniHeader + ", callerUserExt=" + callerUserExt + ", conversationId=" + conversationId + ", coeff="
				+ coeff + ", conferenceNumber=" + conferenceNumber + ", numberDialled=" + numberDialled + ", genericDataSize=" + genericDataSize
				+ ", genericData='" + genericData + '\'' + '}';
	}
}
