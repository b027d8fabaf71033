/*
 * Device activation task for the auto-assign path. Its only header step moves the
 * NewRegisterActivity host to registration step three, and it stores no settings itself.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.asynctask.DeviceActivationTask;

public class RegisterProgressTask extends DeviceActivationTask
{
	final RegisterStartFragment fragment;

	public RegisterProgressTask(
			RegisterStartFragment fragment, String activationCode,
			String countryCode, String phoneNumber)
	{
		super(fragment
				.getActivity(), activationCode, countryCode, phoneNumber);
		this.fragment = fragment;
	}

	@Override
	protected void buildAuthHeader()
	{
		((NewRegisterActivity) fragment.getActivity())
				.showRegisterThree(true);
	}
}
