/*
 * Adapts the shared contact-filter view to the dialpad screen. When the base class calls its
 * onClear hook, this class switches DialpadFragment's static toolbar controls between an idle
 * state and a typing state. When the match list scrolls, it collapses the keypad. It reads and
 * writes those static view fields directly, so onCreateView or onResume must have bound them
 * before either hook runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

public class DialpadFragment$DialpadFragmentAbbeyContactFilter extends AbbeyContactFilter {

	public DialpadFragment$DialpadFragmentAbbeyContactFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClear() {
		// Non-empty text hides the missed-calls toggle, the options panel and the settings toggle.
		// Empty text shows the two toggles again but does not change the options panel.
		if (this.getFilterText().length() > 0) {
			DialpadFragment.missedToggle.setVisibility(View.INVISIBLE);
			DialpadFragment.optionsLayout.setVisibility(View.INVISIBLE);
			DialpadFragment.settingsToggle.setVisibility(View.INVISIBLE);
		} else {
			DialpadFragment.missedToggle.setVisibility(View.VISIBLE);
			DialpadFragment.settingsToggle.setVisibility(View.VISIBLE);
			// show the no recents message when the list is empty.
			if (DialpadFragment.recentsAdapter != null) {
				if (DialpadFragment.recentsAdapter.isEmpty()) {
					DialpadFragment.noRecentsLayout.setVisibility(View.VISIBLE);
					DialpadFragment.setRecentsVisible(false);
				}
			}
			// change the tab icon back to minimize.
			View v = MainActivity.tabHost.getTabWidget().getChildAt(TabOrder.getInstance().getRecentsTab()).findViewById(ViewIds.imageView);
			v.setBackground(getResources().getDrawable(DrawableIds.minimize_dialpad));
		}

		// This check runs for both empty and non-empty text, so the button shows only from four
		// characters up: "1234" shows it, "123" hides it.
		if (getFilterText().length() > 3) {
			DialpadFragment.startConversationButton.setVisibility(View.VISIBLE);
		} else {
			DialpadFragment.startConversationButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onListScrolled() {
		// Hiding the keypad also dismisses any soft keyboard, which makes room for more list rows.
		DialpadFragment.hideKeypad();
	}
}
