/*
 * Shows the contact fragment layout and publishes this activity's FragmentManager through a static
 * field for other code. The activityType code is set to "A1" by an instance initializer.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.FragmentManager;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class ContactsFragmentActivity extends HorizonActivity{

	{
		activityType = "A1";
	}

	/** The log tag. */
	@SuppressWarnings("unused")
	private static final String CLASS_TAG = ContactsFragmentActivity.class.getName();

	protected static FragmentManager fragmentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.contact_fragment_display);
		fragmentManager = getFragmentManager();

	}

}
