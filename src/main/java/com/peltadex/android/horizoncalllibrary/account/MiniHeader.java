/*
 * Builds or wraps a 6-byte header: a 4-byte little-endian magic value at indexes 0 to 3, a
 * constant 0x04 at index 4 and an instruction byte at index 5. Two constructors assemble the bytes
 * from an instruction, using either a fixed magic value or one from the caller. The third wraps
 * existing bytes and reads the instruction from index 5. Equality and hashing cover both the whole
 * byte array and the instruction.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MiniHeader {
	public static int headerLength = 6;
	public byte[] data = new byte[headerLength];
	public byte instruction;

	public MiniHeader(int instruction) {
		ByteBuffer buffer = ByteBuffer.wrap(this.data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// intValue keeps only the low 32 bits, and little-endian order puts the least significant
		// byte at index 0.
		byte[] magic = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Long.valueOf(2660146828L).intValue()).array();

		buffer.put(magic[0]);//0
		buffer.put(magic[1]);//1
		buffer.put(magic[2]);//2
		buffer.put(magic[3]);//3

		buffer.put((byte)0x04); //4
		// The cast keeps only the low 8 bits, so an instruction of 0x1FF is stored as 0xFF.
		buffer.put((byte)instruction); //5
		this.instruction = buffer.get(5);
	}
	
	public MiniHeader(int instruction, long magic) {
		ByteBuffer buffer = ByteBuffer.wrap(this.data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// Magic values wider than 32 bits are cut down to their low 32 bits before they are split
		// into bytes.
		byte[] magic_array = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Long.valueOf(magic).intValue()).array();

		buffer.put(magic_array[0]);//0
		buffer.put(magic_array[1]);//1
		buffer.put(magic_array[2]);//2
		buffer.put(magic_array[3]);//3

		buffer.put((byte)0x04); //4
		buffer.put((byte)instruction); //5
		
		// Both command constructors fill instruction from byte 5, so equals agrees for the same
		// bytes.
		this.instruction = buffer.get(5);
		this.data = buffer.array();
	}

	/**
	 * Keeps a reference to the caller's array instead of a copy. The array needs at least 6 bytes,
	 * or reading index 5 throws.
	 */
	public MiniHeader(byte[] headerData) {
		this.data = headerData;
		this.instruction = this.data[5];
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MiniHeader other = (MiniHeader) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		if (instruction != other.instruction)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + instruction;
		return result;
	}

	@Override
	public String toString() {
		return "MiniHeader [data=" + Arrays.toString(data) + ", instruction="
				+ instruction + "]";
	}

}
