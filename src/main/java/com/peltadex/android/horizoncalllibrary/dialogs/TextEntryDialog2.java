/*
 * Text entry variant that takes the parent's view and sets up its editTextValue field for short
 * messages. Input is capped at 80 characters, watched by EntryTextWatcher and given a hint, and
 * the dialog uses its own entry layout.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class TextEntryDialog2 extends TextEntryDialog {

    protected String entryValue;

    public TextEntryDialog2(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    @Override
	protected View createView() {
		View v = super.createView();
		inputField = (EditText)v.findViewById(ViewIds.editTextValue);
		inputField.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		InputFilter[] FilterArray = new InputFilter[1];
		// LengthFilter cuts any input beyond 80 characters, typed or pasted.
		FilterArray[0] = new InputFilter.LengthFilter(80);
		inputField.setFilters(FilterArray);

		inputField.addTextChangedListener(new EntryTextWatcher(this));

		inputField.setHint(Strings.entryHint);

		return v;
	}

	@Override
	protected int getLayoutId() {
		// The layout must contain editTextValue, because createView looks it up and uses it
		// without a null check.
		return LayoutResources.abbey_dialog_entry;
	}

}
