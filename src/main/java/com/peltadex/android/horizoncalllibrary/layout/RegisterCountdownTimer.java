/*
 * Two-minute registration countdown that ticks each second. It pushes the remaining time to the
 * phone and code fragments and resets both when it ends.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.CountDownTimer;

public class RegisterCountdownTimer extends CountDownTimer
{
	protected boolean running;
	protected Activity activity;
	public RegisterCountdownTimer(Activity activity)
	{
		super(120000, 1000);
		this.activity = activity;
	}
	
	/**
	 * False until the first onTick, and false again after onFinish.
	 */
	public boolean isRunning()
	{
		return this.running;
	}

	@Override
	public void onFinish()
	{
		this.running = false;
		if (activity != null)
		{
			RegisterPhoneFragment.resetNextButton();
			RegisterCodeFragment.resetCountdown();
		}
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		running = true;

		if (activity != null)
		{
			// While the activity is shrink-wrapped, ticks still mark the timer as running but
			// leave the fragments alone.
			if (!NewRegisterActivity.isShrinkWrapped)
			{
				RegisterPhoneFragment.updateCountdown(millisUntilFinished);
				RegisterCodeFragment.updateCountdown(millisUntilFinished);
			}
		}
	}
	
}
