/*
 * On any message, reads the filter's edit text, strips plus signs and normalizes it through
 * Session into the shared static lastFilter. It then applies that filter in the filter's context
 * and calls onClear.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.os.Handler;
import android.os.Message;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.peltadex.android.horizoncalllibrary.Session;

class FilterHandler extends Handler {
	final AbbeyContactFilter filter;
	FilterHandler(AbbeyContactFilter filter) {this.filter = filter;}

	@Override
	public void handleMessage(Message msg) {
		AbbeyContactFilter.lastFilter = filter.filterEdit.getText().toString().replace("+", "");
		AbbeyContactFilter.lastFilter = Session.normalizeFilterText(AbbeyContactFilter.lastFilter);
		// A pinyin output-format exception from applyFilter is caught and dropped, and it also
		// skips onClear.
		try {
			filter.applyFilter(filter.context, AbbeyContactFilter.lastFilter);
			filter.onClear();
		} catch (BadHanyuPinyinOutputFormatCombination e) {
		}
	}
}
