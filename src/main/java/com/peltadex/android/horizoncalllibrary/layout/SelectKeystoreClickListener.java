/*
 * Each click only launches the system content picker; nothing is read here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

/**
 * Opens a file picker for the keystore; the fragment's onActivityResult reads the picked file
 * under request code 10002.
 */
class SelectKeystoreClickListener implements View.OnClickListener
{
	final RegisterPhoneFragment fragment;

	SelectKeystoreClickListener(RegisterPhoneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// The keystore is read as text and parsed as JSON.
		intent.setType("text/plain");
		// Starting through the fragment rather than its activity routes the result back to the
		// fragment's onActivityResult, where 10002 is matched.
		fragment.startActivityForResult(intent, 10002);
	}
}
