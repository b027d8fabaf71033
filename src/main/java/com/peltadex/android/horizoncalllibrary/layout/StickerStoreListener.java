/*
 * Clears badge 5 on the settings fragment, then opens the sticker store activity using the clicked
 * view's context.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class StickerStoreListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	StickerStoreListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(5);
		Intent i = new Intent(v.getContext(), StickerStoreActivity.class);
		fragment.startActivity(i);
	}
}
