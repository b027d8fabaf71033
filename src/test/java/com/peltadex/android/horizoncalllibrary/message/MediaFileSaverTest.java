/*
 * Saves media through JpegMedia and BinaryFile, then checks both the name save returns and the
 * bytes written to disk. A picture's name is built from the current moment in UTC, so the first
 * test pins formatTimestamp with a fixed calendar set in another zone.
 */
package com.peltadex.android.horizoncalllibrary.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where and under which name a received media file is saved. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileSaverTest {

	@Test
	public void pictureIsSavedUnderItsUtcTimestampName() throws Exception {
		JpegMedia jpeg = new JpegMedia(new byte[] {1, 2, 3}, false);
		String name = jpeg.save("0044123");
		// The expected name is "HOR-", then date, time and milliseconds, then ".jpg"; only the
		// shape is checked because the moment is the current one.
		assertTrue(name, name.matches("HOR-\\d{4}-\\d{2}-\\d{2} \\d{2}-\\d{2}-\\d{2}-\\d{3}\\.jpg"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(JpegMedia.directory2, name).toPath()));

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, 1, 19, 5, 9);
		calendar.set(Calendar.MILLISECOND, 42);
		// 19:05:09.042 at GMT+02:00 is 17:05:09.042 UTC, so formatTimestamp must convert to UTC
		// before formatting.
		assertEquals("2024-03-01 17-05-09-042", jpeg.formatTimestamp(calendar));
	}

	@Test
	public void fileReceivedAgainReplacesTheOldOneAtItsFullPath() throws Exception {
		new BinaryFile(new byte[] {9, 9, 9, 9}, "dir/report.pdf", false).save("0044123");
		BinaryFile again = new BinaryFile(new byte[] {7}, "report.pdf", false);
		// The second file, given only its name, returns that name. Its full path then holds the
		// single new byte, so the earlier four bytes were overwritten rather than kept beside it.
		assertEquals("report.pdf", again.save("0044123"));
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(new File(again.getFullPath()).toPath()));
	}
}
