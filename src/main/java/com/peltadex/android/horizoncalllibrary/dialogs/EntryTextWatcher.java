/*
 * Only afterTextChanged acts. It copies the whole current text into TextEntryDialog2's
 * package-visible entryValue after every edit, so entryValue always matches the field, including
 * an empty string when the field is cleared.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the dialog's entryValue equal to the text typed.
 */
class EntryTextWatcher implements TextWatcher
{
    final TextEntryDialog2 dialog;

    EntryTextWatcher(TextEntryDialog2 dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
	// The whole text is copied, not just the changed part.
	dialog.entryValue = s.toString();
    }
}
