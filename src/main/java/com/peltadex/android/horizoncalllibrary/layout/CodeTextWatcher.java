/*
 * Keeps RegisterCodeFragment's shared next button in step with the code field: after each edit it
 * enables the button with the next label once the text reaches minCodeLength, and otherwise
 * disables it and shows the enter-code hint.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

class CodeTextWatcher implements TextWatcher
{
	final RegisterCodeFragment owner;

	CodeTextWatcher(RegisterCodeFragment fragment)
	{
		owner = fragment;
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
		// Reads static fields that onCreateView sets; with minCodeLength 6, five characters keep
		// the button off and six turn it on.
		if (s.length() >= RegisterCodeFragment.minCodeLength)
		{
			RegisterCodeFragment.nextButton.setEnabled(true);
			RegisterCodeFragment.nextButton.setText(RegisterCodeFragment.nextLabel);
		}
		else
		{
			RegisterCodeFragment.nextButton.setEnabled(false);
			RegisterCodeFragment.nextButton.setText(RegisterCodeFragment.enterCodeHint);
		}
	}
}
