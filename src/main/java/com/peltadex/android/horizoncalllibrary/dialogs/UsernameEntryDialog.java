/*
 * Username entry dialog: limits the editTextValue field to 20 characters of person-name input,
 * watches it with UsernameTextWatcher and uses its own layout. Cancelling dismisses the dialog,
 * and when the field holds exactly "Export DB" it first calls Session.exportDatabase.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class UsernameEntryDialog extends TextEntryDialog {

    protected String entryValue;

    public UsernameEntryDialog(Activity activity, String title, String message) {
        super(activity, title, message);
    }

    @Override
	protected View createView() {
		View v = super.createView();
		inputField = (EditText)v.findViewById(ViewIds.editTextValue);
		inputField.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		InputFilter[] FilterArray = new InputFilter[1];
		// Input beyond 20 characters is cut off by the filter, whether typed or pasted.
		FilterArray[0] = new InputFilter.LengthFilter(20);
		inputField.setFilters(FilterArray);

		inputField.addTextChangedListener(new UsernameTextWatcher(this));

		inputField.setHint(Strings.usernameHint);
		return v;
	}



	@Override
	public void onCancel() {
		// The match is exact and case-sensitive, so "export db" or text with a trailing space does
		// not trigger the export.
		if (inputField.getText().toString().equals("Export DB"))
			Session.exportDatabase();
		dialog.dismiss();
	}

	@Override
	protected int getLayoutId() {
		return LayoutResources.abbey_dialog_entry_username;
	}

}
