/*
 * Runs the wallet step of registration. When its view is created, it takes a password from the
 * fragment's arguments or from RegisterPhoneFragment.createdPassword and launches
 * CreateWalletDialog with it. When that dialog returns OK with a wallet id and a key store,
 * onActivityResult shows the finished layout and stores the key store in UserSettingsStore, a
 * private preferences file and an app file. It also saves the id without whitespace and offers a
 * backup snackbar. The continue button then starts wallet registration through
 * CreateWalletListener, and the copy button copies the id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialogs.CreateWalletDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WalletCreationFragment extends Fragment
{
	protected Button continueButton;
	protected TextView titleText;
	protected LinearLayout walletFinishedLayout;
	protected LinearLayout walletStatusLayout;
	protected TextView walletIdText;
	/**
	 * Set in onCreateView; it stays null if the fragment has no arguments, and createWallet then
	 * starts nothing.
	 */
	protected String walletPassword;
	protected ViewFlipper advertFlipper;
	protected ImageButton copyButton;
	/**
	 * walletId, countryCode and phoneNumber are package-visible so the listener classes can read
	 * them; countryCode and phoneNumber are set only when the arguments carry a password.
	 */
	String walletId;
	String countryCode;
	String phoneNumber;
	/**
	 * Absolute path of the written key store file, set only after the write succeeds.
	 */
	private String keystorePath;
	Snackbar backupSnackbar;

	/**
	 * Shares the stored key store text with any app that accepts plain text, through a chooser
	 * titled keystore.txt; nothing happens if the stored value is null.
	 */
	public void shareKeystore()
	{
		String keyStore = UserSettingsStore.getString(SettingKey.KeystoreFile);

		if (keyStore != null)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, keyStore);
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, "keystore.txt"));

		}
	}

	/**
	 * Launches CreateWalletDialog with a fixed title, a fixed message and the password; request
	 * code 100 links the result to onActivityResult, and a null or empty password starts nothing.
	 */
	public void createWallet(String password)
	{
		if (password != null && !password.isEmpty())
		{
			Intent intent = new Intent(getActivity(), CreateWalletDialog.class);
			intent.putExtra("INTENT_KEY_DIALOG_TITLE", "Notice");
			intent.putExtra("INTENT_KEY_DIALOG_MESSAGE", "Creating wallet key store, please wait...");
			intent.putExtra("INTENT_KEY_PASSWORD", password);
			startActivityForResult(intent, 100);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100)
		{
			// -1 is Activity.RESULT_OK; any other result, or a missing id or key store, leaves the
			// screen unchanged.
			if (resultCode == -1)
			{
				String walletID = data.getStringExtra("INTENT_KEY_WALLET_ID");
				String keystore = data.getStringExtra("INTETN_KEY_KEYSTORE");

				if (walletID != null && keystore!= null)
				{
					walletStatusLayout.setVisibility(View.GONE);
					walletFinishedLayout.setVisibility(View.VISIBLE);
					walletIdText.setText(walletID);

					// The key store is kept both in UserSettingsStore and in the
					// wallet_keystore_preference file, which commit writes synchronously.
					SharedPreferences sharedPref = getActivity().getSharedPreferences("wallet_keystore_preference", Context.MODE_PRIVATE);
					UserSettingsStore.setString(SettingKey.KeystoreFile, keystore);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("Wallet_Key_store_Preference_Key", keystore);
					editor.commit();

					walletId = walletID;
					walletIdText.setText(walletID);

					titleText.setText(getActivity().getResources().getString(StringResourceIds.Text_Wallet_Registration_new_wallet_created));
					continueButton.setEnabled(true);

					// Stores the id with all whitespace removed, e.g. "ab 12 cd" becomes "ab12cd".
					UserSettingsStore.setString(SettingKey.DocumentNumber, walletID.toString().replaceAll("\\s", ""));

					// Writes the key store bytes to a file named Keystore in app-private storage
					// and marks it with deleteOnExit; a write failure is only printed, which
					// leaves keystorePath unset.
					File keyStoreFile = new File(getActivity().getFilesDir(), "Keystore");
					keyStoreFile.deleteOnExit();

					try
					{
						FileOutputStream fos = new FileOutputStream(keyStoreFile);
						fos.write(keystore.getBytes());
						fos.flush();
						fos.close();
						keystorePath = keyStoreFile.getAbsolutePath();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					// An indefinite snackbar stays on screen until dismissed; its BACKUP action
					// calls shareKeystore through ShareKeystoreListener.
					backupSnackbar = Snackbar.make(getView(), Html.fromHtml("<font color=\"#323232\">" + getActivity().getResources()
							.getString(StringResourceIds.Text_Wallet_Registration_key_store_downloaded) + "</font>"), Snackbar.LENGTH_INDEFINITE);
					backupSnackbar.setAction("BACKUP", new ShareKeystoreListener(this)).setActionTextColor(getActivity().getResources().getColor(ColorResources.TabSecondary));
					backupSnackbar.getView().setBackgroundColor(getActivity().getResources().getColor(ColorResources.White));
					backupSnackbar.show();
				}

			}
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.register_wallet, container, false);

		walletFinishedLayout = (LinearLayout) view.findViewById(ViewIds.walletCreationFinished);
		walletStatusLayout = (LinearLayout) view.findViewById(ViewIds.walletCreationStatus);
		walletIdText = (TextView) view.findViewById(ViewIds.textViewWalletID);
		continueButton = (Button) view.findViewById(ViewIds.buttonContinue);
		titleText = (TextView) view.findViewById(ViewIds.textViewTitle);
		copyButton = (ImageButton) view.findViewById(ViewIds.copyWalletButton);

		advertFlipper = (ViewFlipper) view.findViewById(ViewIds.viewFlipperAdverts);
		advertFlipper.setInAnimation(getActivity(), AnimationIds.flipper_slide_in_right);
		advertFlipper.setOutAnimation(getActivity(), AnimationIds.flipper_slide_out_left);

		Intent createAccountIntent = getActivity().getIntent();
		Bundle arguments = getArguments();

		// When the arguments carry a password, the fake country code and number arguments are used
		// with it; otherwise the password comes from RegisterPhoneFragment.createdPassword.
		if (arguments != null)
		{
			String password = arguments.getString("Create_wallet_password");

			if (password != null)
			{
				walletPassword = password;
				countryCode = arguments.getString("fake_country_code");
				phoneNumber = arguments.getString("fake_phone_number");
			}
			else
			{
				walletPassword = RegisterPhoneFragment.createdPassword;
			}
		}

		// Runs on every view creation, so each new view launches the creation dialog again when a
		// password is present.
		createWallet(walletPassword);
		continueButton.setOnClickListener(new CreateWalletListener(this));
		copyButton.setOnClickListener(new CopyWalletIdListener(this));


		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
