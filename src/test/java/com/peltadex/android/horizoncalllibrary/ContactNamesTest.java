/*
 * Checks ContactNames on a Chinese name, a name that mixes Latin letters and a Chinese character,
 * a Latin name with an accented letter, and null, which must count as not encoded.
 */
package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Chinese contact names get a pinyin spelling for search; other names are left alone. */
public class ContactNamesTest {

	@Test
	public void chineseNamesAreSpelledInPinyin() throws Exception {
		assertTrue(ContactNames.isEncoded("张三"));
		assertEquals("zhangsan", ContactNames.decode("张三"));
		// Latin parts and the space between parts are kept as typed; only the Chinese character is
		// spelled out.
		assertEquals("anna li", ContactNames.decode("anna 李"));
		assertFalse(ContactNames.isEncoded("Anna Müller"));
		assertFalse(ContactNames.isEncoded(null));
	}
}
