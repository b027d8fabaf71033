/*
 * Click listener that keeps one contact's number and name and passes them to
 * SuggestedContactAdapter.fillSelectedContact when clicked.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

class ContactClickListener2 implements View.OnClickListener
{
	final String number;
	final String name;
	final SuggestedContactAdapter adapter;

	ContactClickListener2(SuggestedContactAdapter calllog, String number, String name) 
	{
		this.adapter = calllog;	
		this.number = number;
		this.name = name;
	}

	@Override
	public void onClick(View v) 
	{
		adapter.fillSelectedContact(number, name);		
	}
}
