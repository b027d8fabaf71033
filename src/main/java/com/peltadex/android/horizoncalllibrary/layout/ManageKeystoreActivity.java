/*
 * Shows the keystore saved under SettingKey.KeystoreFile, with its wallet's display ID, and lets
 * the user share it as plain text. onCreate parses the stored string with Gson only to fill in the
 * wallet ID. The raw string is shown whenever the parse does not throw. onClick rereads the
 * setting when clicked instead of using what onCreate displayed, then opens a share chooser, or
 * closes the screen for the back button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class ManageKeystoreActivity extends Activity implements View.OnClickListener{
	private TextView     walletIdView;
	private TextView     keystoreFileView;
	private Button   exportKeystoreButton;
	private Button backButton;
	private TextView titleView;

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// If no keystore is stored, the click does nothing even though the button is enabled.
		if(v == exportKeystoreButton)
		{
			String keyStore = UserSettingsStore.getString(SettingKey.KeystoreFile);
			if(keyStore!=null)
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, keyStore);
				sendIntent.setType("text/plain");
				// The chooser lists apps that accept ACTION_SEND plain text, and keystore.txt is
				// used only as the chooser title.
				startActivity(Intent.createChooser(sendIntent, "keystore.txt"));
			}
		}else if(v == this.backButton)
		{
			finish();
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_manage_keystore);
		walletIdView = (TextView)findViewById(ViewIds.tvWalletID);
		keystoreFileView = (TextView)findViewById(ViewIds.tvKeystoreFile);
		exportKeystoreButton = (Button)findViewById(ViewIds.buttonExportKeystore);
		backButton = (Button)findViewById(ViewIds.buttonBack);
		titleView = (TextView)findViewById(ViewIds.textViewTitle);
		titleView.setText(this.getResources().getString(StringResourceIds.Text_Manage_Keystore));
		
		exportKeystoreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		String keystoreStr = UserSettingsStore.getString(SettingKey.KeystoreFile);
		if(keystoreStr!=null)
		{
			Gson gson = new Gson();
			try {
				
				// A stored empty string makes Gson return null, in which case no wallet ID is
				// shown.
				EthereumWallet wallet= gson.fromJson(keystoreStr, EthereumWallet.class);
				if(wallet!=null)
					this.walletIdView.setText(wallet.getDisplayWallet());
				// Also reached when wallet is null, so the raw text is shown even when no ID could
				// be read.
				this.keystoreFileView.setText(keystoreStr);
				// The export button ends up enabled on every path: successful parse, failed parse,
				// or no stored keystore.
				exportKeystoreButton.setEnabled(true);
			} catch (com.google.gson.JsonSyntaxException e) {
				e.printStackTrace();
				exportKeystoreButton.setEnabled(true);
			}
		}else
		{
			exportKeystoreButton.setEnabled(true);
		}

	}

	

}
