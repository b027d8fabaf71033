/*
 * Receives a keystore JSON string in the launching intent, parses it with Gson into an
 * EthereumWallet, and shows the wallet address and the raw keystore so the user can confirm them.
 * onCreate does the parsing and reveals the import button only when the parse yields an address.
 * onClick then hands the keystore and the 0x-prefixed address back to the caller as an OK result.
 * The wallet and keystore fields carry that state between the two methods.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class ImportWalletActivity extends Activity implements View.OnClickListener{

	private Button importKeystoreButton;
	private Button cancelButton;
	private TextView     walletIdView;
	private TextView     keystoreFileView;
	/**
	 * Both fields stay null unless onCreate parsed a keystore with a non-null address, and onClick
	 * relies on that to decide whether an import may be returned.
	 */
	private EthereumWallet wallet = null;
	private String keystore = null;
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v==this.importKeystoreButton)
		{
			// The button is visible only after a good parse, but this check also keeps a click
			// from returning null extras.
			if((this.keystore!=null)&&(this.wallet !=null))
			{
				Intent intent = new Intent();
				// Keystore is imported successfully. Pass back the result.
				intent.putExtra("Intent_key_Keystore", this.keystore);
				// Uses the same form shown in walletIdView: an address of ab12 is returned as
				// 0xab12.
				intent.putExtra("Intent_key_walletID", "0x" + this.wallet.address);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		else if(v==this.cancelButton)
		{
			//Just finish this activity, we don't have to care about the intent.
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_import_wallet);
		importKeystoreButton = (Button)findViewById(ViewIds.btImportKeystore);
		cancelButton = (Button)findViewById(ViewIds.btCancel);
		walletIdView = (TextView)findViewById(ViewIds.tvWalletID);
		keystoreFileView = (TextView)findViewById(ViewIds.tvKeystoreFile);
		
		importKeystoreButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Hidden until the keystore below parses with an address, so a missing or bad keystore
		// leaves only Cancel usable.
		importKeystoreButton.setVisibility(View.GONE);
		
		
		Intent intent = getIntent();
		
		// With no extra the screen stays blank and nothing can be imported.
		String keystoreStr = (String)intent.getStringExtra("Intent_key_Keystore");
		if(keystoreStr!=null)
		{
			Gson gson = new Gson();
			try {
				
				this.wallet = gson.fromJson(keystoreStr, EthereumWallet.class);
				if((this.wallet!=null)&&(this.wallet.address!=null))
				{
					this.walletIdView.setText("0x"+this.wallet.address);
					this.keystoreFileView.setText(keystoreStr);
					this.importKeystoreButton.setVisibility(View.VISIBLE);
					this.keystore = keystoreStr;
				}
				else
				{
					this.walletIdView.setText("Wrong keystore File, or malformed keystore String");
					this.walletIdView.setTextColor(Color.RED);
				}
			} catch (com.google.gson.JsonSyntaxException e) {
				// The assignment to wallet never happened, so it stays null and import remains
				// unavailable.
				e.printStackTrace();
				this.walletIdView.setText("Wrong keystore File, or malformed keystore String");
				this.walletIdView.setTextColor(Color.RED);
			}
		}
	}

}
