/*
 * A RegisterTask bound to a RegisterCodeFragment and built from its activity and the given number
 * fields; its buildAuthHeader override only calls NewRegisterActivity.sendRestart.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask;

public class RequestCodeTask extends RegisterTask
{
	final RegisterCodeFragment owner;

	public RequestCodeTask(RegisterCodeFragment fragment, String number, String countryCode, String phoneNumber)
	{
		super(fragment.getActivity(), number, countryCode, phoneNumber);

		owner = fragment;
	}

	@Override
	protected void buildAuthHeader()
	{
		NewRegisterActivity.sendRestart();
	}
}
