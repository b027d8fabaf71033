/*
 * Shows the registration step where the user enters the verification code, and keeps its widgets
 * and resource strings in static fields so the listener classes and the countdown callbacks can
 * reach them without an instance. onCreateView loads the limits and texts, binds views and
 * listeners, and picks a layout. In no-SMS mode without the forgotten-PIN flag, code entry is
 * hidden behind a placeholder, and on the first load only a message is posted to
 * NewRegisterActivity after one second. requestCode starts a RequestCodeTask, updateCountdown and
 * resetCountdown drive the resend controls, and onResume refreshes the sent-to text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RegisterCodeFragment extends Fragment
{
	/**
	 * These static references are replaced each time onCreateView runs, so they point at the
	 * latest created view; resetCountdown, updateCountdown and setCodeText check for null because
	 * they can run before any view exists.
	 */
	protected static EditText codeEditText;
	protected static TextView resendCodeText, backText, countdownText, codeSentText;
	protected static Button nextButton;
	protected static ViewFlipper advertFlipper;
	protected static LinearLayout resendLayout, countdownLayout;
	protected static TextInputLayout tokenInputLayout;
	protected static Button resendButton;
	protected static String nextLabel, enterCodeHint, enterCodeHereHint, resendLabel, smsSentFormat, countdownFinishedText, secondsSuffix;
	protected static RelativeLayout codeLayout;
	protected static ImageView keyImage;
	protected static TextView placeholderText;
	/**
	 * Both are read from integer resources in onCreateView; minCodeLength drives the next button
	 * and the confirm check, and maxCodeLength drives the input length filter.
	 */
	protected static int minCodeLength, maxCodeLength;
	/**
	 * Starts true and is cleared the first time the no-SMS layout schedules its timer message, so
	 * later view creations in the same process skip it.
	 */
	protected static boolean firstLoad = true;
	protected static final int magicCode = ByteBuffer.wrap(new byte[] { 0, 1, 4, (byte) 207 }).getInt();
	/**
	 * Read by requestCode and passed to RequestCodeTask.setSilent; it changes only through
	 * setResendDisabled.
	 */
	private static boolean resendDisabled = false;

	/**
	 * Puts the resend controls back into their ready state when the countdown ends; each group is
	 * touched only if it has been bound and is not GONE, so a group that was removed from the
	 * layout stays hidden.
	 */
	public static void resetCountdown()
	{
		if (resendLayout != null && resendLayout.getVisibility() != View.GONE)
		{
			countdownText.setText(countdownFinishedText);
			resendCodeText.setEnabled(true);
			resendLayout.setVisibility(View.VISIBLE);
			countdownLayout.setEnabled(true);
		}
		if (resendButton != null && resendButton.getVisibility() != View.GONE)
		{
			resendButton.setText(countdownFinishedText);
			resendButton.setEnabled(true);
		}
	}

	/**
	 * Shows the remaining whole seconds on the resend controls and disables them; integer division
	 * truncates, so 4999 ms shows 4 followed by secondsSuffix.
	 */
	public static void updateCountdown(long millisUntilFinished)
	{
		if (resendLayout != null && resendLayout.getVisibility() != View.GONE)
		{
			// INVISIBLE rather than GONE keeps the layout's space and keeps resetCountdown's
			// not-GONE check passing, so the reset can show it again.
			resendLayout.setVisibility(View.INVISIBLE);
			countdownText.setText((millisUntilFinished / 1000) + secondsSuffix);
			resendCodeText.setEnabled(false);
			countdownLayout.setEnabled(false);
		}
		if (resendButton != null && resendButton.getVisibility() != View.GONE)
		{
			resendButton.setEnabled(false);
			resendButton.setText((millisUntilFinished / 1000) + secondsSuffix);
		}
	}

	/**
	 * Setting the text fires CodeTextWatcher once it is attached, so the next button updates as
	 * well; this does nothing before the view exists.
	 */
	public static void setCodeText(String code)
	{
		if (codeEditText != null)
		{
			codeEditText.setText(code);
		}
	}

	public static void setResendDisabled(boolean check)
	{
		resendDisabled = check;
	}

	/**
	 * Builds a RequestCodeTask from the stored country code and number plus
	 * NewRegisterActivity.phoneNumber; setSilent is called on the class, so the flag is set
	 * class-wide just before this task runs.
	 */
	protected void requestCode()
	{
		String countryCode = String.valueOf(UserSettingsStore.getInt(SettingKey.CountryCode));
		String phoneNumber = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
		RequestCodeTask requestCodeTask = new RequestCodeTask(this, NewRegisterActivity.phoneNumber, countryCode, phoneNumber);
		RequestCodeTask.setSilent(resendDisabled);
		requestCodeTask.executeSafely(new String[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.register_2, container, false);
		// Limits and strings are reloaded on every view creation and stored statically for
		// CodeTextWatcher, ConfirmCodeListener and the countdown methods.
		minCodeLength = getActivity().getResources().getInteger(IntegerResources.Preference_Min_Reg_Code_Size);
		maxCodeLength = getActivity().getResources().getInteger(IntegerResources.Preference_Max_Reg_Code_Size);
		nextLabel = getActivity().getResources().getString(StringResourceIds.Text_Registration_2_Button_Next);
		enterCodeHint = getActivity().getResources().getString(StringResourceIds.Text_Registration_2_Hint_Enter_Code);
		enterCodeHereHint = getActivity().getResources().getString(StringResourceIds.Text_Registration_2_Hint_Enter_Code_Here);
		resendLabel = getActivity().getResources().getString(StringResourceIds.Text_Registration_2_Button_Resend);
		smsSentFormat = getActivity().getResources().getString(StringResourceIds.Text_Registration_2_SMS_Sent);
		countdownFinishedText = getActivity().getResources().getString(StringResourceIds.Text_Registration_2_Countdown_Finished);
		secondsSuffix = getActivity().getResources().getString(StringResourceIds.Text_Timer_Seconds);
		advertFlipper = (ViewFlipper) view.findViewById(ViewIds.viewFlipperAdverts);
		advertFlipper.setInAnimation(getActivity(), AnimationIds.flipper_slide_in_right);
		advertFlipper.setOutAnimation(getActivity(), AnimationIds.flipper_slide_out_left);
		codeEditText = (EditText) view.findViewById(ViewIds.editTextCode);
		resendCodeText = (TextView) view.findViewById(ViewIds.textViewResendCode);
		backText = (TextView) view.findViewById(ViewIds.textViewBack);
		countdownText = (TextView) view.findViewById(ViewIds.textViewCountdown);
		codeSentText = (TextView) view.findViewById(ViewIds.textViewCodeSent);
		nextButton = (Button) view.findViewById(ViewIds.buttonNext);
		codeLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutCode);
		keyImage = (ImageView) view.findViewById(ViewIds.imageViewKey);
		tokenInputLayout = (TextInputLayout) view.findViewById(ViewIds.activationTokenTextInputLayout);
		resendButton = (Button) view.findViewById(ViewIds.buttonResend);
		resendButton.setOnClickListener(new ResendCodeListener(this));
		resendLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutResendCode);
		countdownLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutCountdown);
		placeholderText = (TextView) view.findViewById(ViewIds.textViewPlaceholder);

		resendCodeText.setOnClickListener(new ResendLabelListener(this));
		countdownLayout.setOnClickListener(new CountdownClickListener(this));

		// No-SMS mode without the forgotten-PIN flag hides all code entry and the adverts and
		// shows only the placeholder; the next button is made INVISIBLE, so it keeps its place.
		if (UserSettingsStore.getBoolean(SettingKey.RegisterWithNoSms) && !(UserSettingsStore.getBoolean(SettingKey.RegisteredWithForgottenPin)))
		{
			codeEditText.setVisibility(View.GONE);
			resendCodeText.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
			countdownText.setVisibility(View.GONE);
			codeSentText.setVisibility(View.GONE);
			nextButton.setVisibility(View.INVISIBLE);
			countdownLayout.setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
			keyImage.setVisibility(View.GONE);
			placeholderText.setVisibility(View.VISIBLE);
			advertFlipper.setVisibility(View.GONE);
		}
		else if(UserSettingsStore.getBoolean(SettingKey.RegisterWithNoSms) && UserSettingsStore.getBoolean(SettingKey.RegisteredWithForgottenPin))
		{
			codeEditText.setVisibility(View.VISIBLE);
			resendCodeText.setVisibility(View.VISIBLE);
			countdownText.setVisibility(View.VISIBLE);
			codeSentText.setVisibility(View.VISIBLE);
			countdownLayout.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.VISIBLE);
			keyImage.setVisibility(View.VISIBLE);
			placeholderText.setVisibility(View.GONE);
			advertFlipper.setVisibility(View.VISIBLE);
		}
		NewRegisterActivity.sendRestart();
		backText.setOnClickListener(new BackListener(this));
		nextButton.setOnClickListener(new ConfirmCodeListener(this));
		codeEditText.addTextChangedListener(new CodeTextWatcher(this));

		// Sets the initial button state the same way CodeTextWatcher does, because the watcher
		// fires only on later edits.
		if (codeEditText.getText().toString().length() >= minCodeLength)
		{
			nextButton.setEnabled(true);
			nextButton.setText(nextLabel);
		}
		else
		{
			nextButton.setEnabled(false);
			nextButton.setText(enterCodeHint);
		}

		// setFilters replaces any existing filters, and the length filter caps typed or pasted
		// input at maxCodeLength characters.
		InputFilter[] codeFilters = { new InputFilter.LengthFilter(maxCodeLength) };
		codeEditText.setFilters(codeFilters);

		// Runs only once per process because firstLoad is static; a new single-thread scheduler
		// delivers the message to NewRegisterActivity.messageHandler one second later.
		if (UserSettingsStore.getBoolean(SettingKey.RegisterWithNoSms) && !(UserSettingsStore.getBoolean(SettingKey.RegisteredWithForgottenPin)) && firstLoad)
		{
			firstLoad = false;
			Executors.newSingleThreadScheduledExecutor().schedule(new TimerStartRunnable(this), 1, TimeUnit.SECONDS);
		}

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Each time the fragment resumes, a non-empty NewRegisterActivity.pendingValue is copied
		// into the code field.
		if (StringUtils.isNotEmpty(NewRegisterActivity.pendingValue))
		{
			codeEditText.setText(NewRegisterActivity.pendingValue);
		}
		String phoneNumber = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
		// Builds the shown number as "+" followed by the country code and the number, e.g. 44 and
		// 7700900 give +447700900, then formats it into smsSentFormat for both the label and the
		// input hint.
		phoneNumber = "+" + String.valueOf(UserSettingsStore.getInt(SettingKey.CountryCode)) + phoneNumber;
		String text = String.format(smsSentFormat, phoneNumber);
		codeSentText.setText(text);
		tokenInputLayout.setHint(text);
	}

	@Override
	public void onStop()
	{
		codeEditText.clearFocus();
		super.onStop();
	}
}
