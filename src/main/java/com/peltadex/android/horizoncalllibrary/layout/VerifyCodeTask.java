/*
 * A DeviceActivationTask carrying the code or token from ConfirmCodeListener plus the country code
 * and number. Its buildAuthHeader override finishes the activity when the Is_Mining_App boolean
 * resource is true, and otherwise moves the NewRegisterActivity host on to step three.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.asynctask.DeviceActivationTask;

public class VerifyCodeTask extends DeviceActivationTask
{
	final RegisterCodeFragment owner;

	public VerifyCodeTask(RegisterCodeFragment fragment, String code, String countryCode, String phoneNumber)
	{
		super(fragment.getActivity(), code, countryCode, phoneNumber);

		owner = fragment;
	}

	@Override
	protected void buildAuthHeader()
	{
		if(owner.getResources().getBoolean(BooleanIds.Is_Mining_App))
		{
			owner.getActivity().finish();
		}
		else
		{
			// This cast requires the host activity to be a NewRegisterActivity.
			NewRegisterActivity activity = (NewRegisterActivity) owner.getActivity();
			activity.showRegisterThree(true);
		}
	}
}
