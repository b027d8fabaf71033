/*
 * Covers the two ways a PushDataV2 is filled. One is parsing a 56-byte socket frame; the other is
 * setting fields one by one from a push notification whose envelope arrives as Base64 text.
 * frame() writes the exact layout the parsing constructor reads, so each getter check pins one
 * offset.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.account.MiniHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/** The data-message frame of the push socket and the push-notification form of the same message. */
@RunWith(RobolectricTestRunner.class)
public class PushDataV2Test {

	/**
	 * Layout, little-endian: the MiniHeader's bytes, five longs, an int node id, an int file size
	 * and a short generic-data size. The 56 bytes hold the header ahead of those 50 bytes.
	 */
	private static byte[] frame(int instruction, int fileSize, short genericSize) {
		ByteBuffer b = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new MiniHeader(instruction, 2660146828L).data);
		b.putLong(1001L).putLong(2002L).putLong(77L).putLong(88L).putLong(99L);
		b.putInt(3).putInt(fileSize).putShort(genericSize);
		return b.array();
	}

	@Test
	public void pushSocketFrameIsReadFieldByField() {
		// The values 123 and 10 differ from every other field, so a getter reading the wrong
		// offset fails.
		PushDataV2 data = new PushDataV2(frame(8, 123, (short) 10));

		assertEquals(8, data.getMiniHeaderType());
		assertEquals(1001L, data.getRecipientUserExt());
		assertEquals(2002L, data.getSenderUserExt());
		assertEquals(77L, data.getHeaderId());
		assertEquals(88L, data.getMessageId());
		assertEquals(99L, data.getCdrToken());
		assertEquals(3, data.getSenderNodeId());
		assertEquals(123, data.getFileSize());
		assertEquals(10, data.getGenericDataSize());

		// the generic data that follows the frame carries the scheduled time
		data.setGenericData("1214093005");
		// From the ten characters set above, the test expects 14 December at 09:30:05; the year is
		// not checked.
		Calendar scheduled = data.getScheduledTime();
		assertEquals(Calendar.DECEMBER, scheduled.get(Calendar.MONTH));
		assertEquals(14, scheduled.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, scheduled.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, scheduled.get(Calendar.MINUTE));
		assertEquals(5, scheduled.get(Calendar.SECOND));
	}

	@Test
	public void headerOnlyFrameHasInstructionTen() {
		// A frame with zero file and generic sizes still parses its header type.
		assertEquals(10, new PushDataV2(frame(10, 0, (short) 0)).getMiniHeaderType());
	}

	@Test
	public void notificationPayloadGivesTheEnvelopeBytesToRead() {
		// The notification text is built as PayloadDecoder.encode followed by Base64.
		// getDecodedData undoes the Base64, and PayloadDecoder.decode undoes the payload coding.
		byte[] encoded = new PayloadDecoder().encode(new byte[] {2, 0});
		// Built with a zero size and an empty string; the setters below fill in what the
		// notification carries.
		PushDataV2 data = new PushDataV2(1L, 2L, 3L, 4L, 5L, 1, 0, "");
		// as MyFcmListenerService fills it
		data.setEncodedData(Base64.encodeToString(encoded, Base64.DEFAULT));
		// The file size comes from the decoded length, which here is 2.
		data.setFileSize(data.getDecodedData().length);
		// The header is set last, and its instruction is what getMiniHeaderType returns.
		data.setMiniHeader(new MiniHeader(8, 2660146828L));

		assertEquals(8, data.getMiniHeaderType());
		assertEquals(2, data.getFileSize());
		assertArrayEquals(new byte[] {2, 0}, new PayloadDecoder().decode(data.getDecodedData()));
	}
}
