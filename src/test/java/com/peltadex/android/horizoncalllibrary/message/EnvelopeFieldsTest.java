/*
 * Builds segment bytes with a little-endian ByteBuffer and checks that the field classes read them
 * back. Each test writes exactly the layout its field parses, so a change to a field's byte order
 * or offsets fails here.
 */
package com.peltadex.android.horizoncalllibrary.message;

import static org.junit.Assert.assertEquals;

import com.peltadex.android.horizoncalllibrary.support.ListEntry;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/** Envelope segments read back from the bytes their writers put in. */
public class EnvelopeFieldsTest {

	@Test
	public void gpsCoordsAsTheUploaderWritesThem() {
		// DataMessageUploader.gpsCoordsBytes for "51.5;-0.25;12" with the label "Home"
		byte[] label = "Home".getBytes();
		// The 16 fixed bytes are four 4-byte numbers: two floats, an int, and the label's length.
		// The label bytes follow them.
		ByteBuffer b = ByteBuffer.allocate(16 + label.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putFloat(51.5f).putFloat(-0.25f).putInt(12).putInt(label.length).put(label);

		GpsCoordsField field = new GpsCoordsField(b.array());
		assertEquals("Home", field.getLabel());
		// toString joins the three numbers with semicolons. 51.5 and -0.25 are exact in binary
		// floats, so they print unchanged.
		assertEquals("51.5;-0.25;12", field.toString());
		// The message's toString shows the label, not the coordinates.
		assertEquals("Home", new GpsCoordsMessage("1", field).toString());
	}

	@Test
	public void groupManagementMembersComeSortedAndInvitationHasNone() {
		// One type byte, a 4-byte count, then one 8-byte id per member: 1 + 4 + 2 × 8 = 21 bytes.
		ByteBuffer b = ByteBuffer.allocate(1 + 4 + 16).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 1).putInt(2).putLong(300L).putLong(20L);
		GroupManagementField members = new GroupManagementField(b.array());
		List<ListEntry> sorted = members.getSortedMembers();
		assertEquals(2, members.getCount());
		// The ids were written as 300 then 20, so getSortedMembers must reverse the written order.
		assertEquals("20", sorted.get(0).getName());
		assertEquals("300", sorted.get(1).getName());

		ByteBuffer invite = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
		// A type-2 field with a count of 0 carries no ids, so five bytes hold all of it.
		invite.put((byte) 2).putInt(0);
		GroupManagementField invitation = new GroupManagementField(invite.array());
		assertEquals(0, invitation.getCount());
		assertEquals(2, invitation.getType());
	}

	@Test
	public void textSegmentsKeepUtf8() {
		// The ë takes two UTF-8 bytes, so a field that decoded with a single-byte charset would
		// return a different string.
		byte[] name = "Zoë".getBytes(java.nio.charset.Charset.forName("UTF-8"));
		assertEquals("Zoë", new FromNameField(name).toString());
		assertEquals("abc123", new GiphyField("abc123".getBytes()).getUrl());
		assertEquals("k-42", new EncryptionKeyField("k-42".getBytes()).getKeyId());
	}
}
