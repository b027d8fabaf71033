/*
 * Detects names that contain Han characters and spells them in lower-case toneless pinyin through
 * pinyin4j, so that a search typed in Latin letters can match them; isEncoded tells a caller
 * whether decode is needed at all.
 */
package com.peltadex.android.horizoncalllibrary;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Contact names written in Chinese characters, which are stored with a pinyin spelling so that
 * they can be found by typing Latin letters.
 */
public class ContactNames {

	/** True when the name holds at least one Chinese (Han) character. */
	public static boolean isEncoded(String name) {
		if (name == null)
			return false;
		for (int i = 0; i < name.length(); i++) {
			// Each char is checked on its own, and the first Han one ends the scan.
			if (Character.UnicodeScript.of(name.charAt(i)) == Character.UnicodeScript.HAN)
				return true;
		}
		return false;
	}

	/** The name with each Chinese character replaced by its toneless lower-case pinyin. */
	public static String decode(String name) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// The empty separator joins the syllables without spaces, and the last argument keeps
		// non-Chinese characters as they are.
		return PinyinHelper.toHanYuPinyinString(name, format, "", true);
	}
}
