/*
 * Binds one row to its index so that a click on that row makes the picker adapter select the
 * country at that position.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CountryClickListener implements View.OnClickListener
{
	final CountryPickerAdapter adapter;
	
	final int position;
	
	CountryClickListener(CountryPickerAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		adapter.selectCountry(position);
	}
	
}
