/*
 * Long-press paste into the filter field. If the clipboard holds text under 15 characters, that
 * text is sanitized through Session and put into the edit field, and the name view is cleared. The
 * press is consumed either way.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class PasteLongClickListener implements View.OnLongClickListener {

	final AbbeyContactFilter filter;

	PasteLongClickListener(AbbeyContactFilter filter) {
		this.filter = filter;
	}

	public boolean onLongClick(View v) {
		android.text.ClipboardManager clipMgr = (android.text.ClipboardManager) filter.context
				.getSystemService(filter.context.CLIPBOARD_SERVICE);

		if (clipMgr.hasText() && (clipMgr.getText().length() < 15)) {
			String clipText = Session.sanitizePastedText(clipMgr.getText().toString());
			filter.filterEdit.setText(clipText);
			filter.nameView.setText("");
		}
		return (true);
	}
}
