/*
 * Runs the re-registration screen, which has two routes: a typed number and PIN, or a wallet
 * keystore text file. Entering a number and PIN goes from Activate to registerWallet, which starts
 * a ReregisterTask. The keystore route runs from onClick to openKeystorePicker, then through
 * onActivityResult, VerifyingWalletDialog, a Gson parse into EthereumWallet and
 * queryWalletIdStatus. onCreate can skip the picker and start that query straight away when the
 * launching intent carries the keystore flag, the wallet object and the keystore string. Most view
 * fields are static, so every onCreate overwrites them and they hold the views of the most
 * recently created instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.ReregisterTask;
import com.peltadex.android.horizoncalllibrary.asynctask.WalletVerifyTask;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.VerifyingWalletDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ReregisterActivity extends HorizonActivity implements View.OnClickListener {
	
	protected EditText numberField;
	protected EditText pinField;

    protected EditText documentNumberField;
    protected Button selectKeystoreButton;

    /**
     * Static and set again in each onCreate, so all instances share one set of references and a
     * second instance replaces the first one's views.
     */
    protected static Button backButton;
	protected static Button reregisterButton;
	protected static FrameLayout numberInputLayout;
	protected static FrameLayout pinInputLayout;
	protected static TextView numberMessageText;
	protected static TextView pinMessageText;
	protected static int maxInputLength = 16;
	protected static int minPinLength = 7;

	/**
	 * Parallel lists filled by CountryCodeLoader.loadCountryCodes during onCreate; indexOfSelected
	 * searches walletDocuments.
	 */
	protected List<String> walletNumbers = new ArrayList<String>();
	protected List<String> walletPins = new ArrayList<String>();
	protected List<String> walletDocuments = new ArrayList<String>();
	
	protected static int selectedIndex = 0;
	protected static int noSelectionIndex = -1;
	
	private static final String logTag = ReregisterActivity.class.getName();

	public static boolean isReregistering = false;
	
	private ProgressDialog progressDialog;

    private boolean isKeystoreChecked = false;

    {
        // Instance initializer: runs at construction, before onCreate, so HorizonActivity code
        // sees the type code "J" for this screen.
        activityType = "J";
    }
	
	protected int indexOfSelected() {
		int index = -1;
		String selectedDocuments = null;
		if (selectedDocuments != null) {
			index = walletDocuments.indexOf(selectedDocuments);
		}
		return index;
	}

    /**
     * Reads the content URI line by line and joins the lines with no separator, so a file holding
     * "{", "\"a\":1" and "}" on three lines comes back as {"a":1}. That does not change JSON, and
     * IOException goes to the caller.
     */
    private String readTextFromUri(Uri uri) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = getContentResolver().openInputStream(uri);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        reader.close();
        return stringBuilder.toString();
    }

	/**
	 * Toggles rather than shows, so calling it while the soft keyboard is already up hides it.
	 */
	protected void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

    /**
     * Finishes this screen first and then broadcasts the register event. setPackage limits
     * delivery to receivers in this app's own package, and the password travels under the
     * "INTENT_KEY_WALLET_ID" extra.
     */
    final void sendRegisterBroadcast(String keystore, String password) {
        this.finish();
        IntentFilter intentFilter = new IntentFilter();
        String MESSAGE_SENT_INTENT = "com.Talketh.RegisterEvent";
        intentFilter.addAction(MESSAGE_SENT_INTENT);
        Intent intentBroadcast = new Intent(MESSAGE_SENT_INTENT);
        intentBroadcast.setPackage(getPackageName());
        intentBroadcast.putExtra("INTENT_KEY_KEYSTORE", keystore);
        intentBroadcast.putExtra("INTENT_KEY_WALLET_ID", password);
        sendBroadcast(intentBroadcast);
    }


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reregister);
		
		// The build's resource values are copied into UserSettingsStore on every creation, so they
		// replace whatever the store held before.
		boolean registerWithNoSms = getResources().getBoolean(R.bool.Preference_Register_With_No_Sms);
		boolean mustTopUpBeforeUsing = getResources().getBoolean(R.bool.Preference_Must_Top_Up_Before_Using);
		
		UserSettingsStore.setBoolean(SettingKey.RegisterWithNoSms, registerWithNoSms);
		UserSettingsStore.setBoolean(SettingKey.MustTopUpBeforeUsing, mustTopUpBeforeUsing);
		
		numberField = (EditText) findViewById(R.id.editTextNumber);
		pinField = (EditText) findViewById(R.id.editTextPin);

        documentNumberField = (EditText) findViewById(R.id.editTextDocumentNumber);
        selectKeystoreButton = (Button) findViewById(R.id.btSelectKeystore);

		backButton = (Button) findViewById(R.id.buttonBack);
		reregisterButton = (Button) findViewById(R.id.buttonReregister);

        selectKeystoreButton.setOnClickListener(this);

		numberInputLayout = (FrameLayout) findViewById(R.id.frameLayoutNumberInput);
		pinInputLayout = (FrameLayout) findViewById(R.id.frameLayoutPinInput);
		numberMessageText = (TextView) findViewById(R.id.textViewNumberMessage);
		pinMessageText = (TextView) findViewById(R.id.textViewPinMessage);

		reregisterButton.setOnClickListener(new ActivateClickListener(this));
		backButton.setOnClickListener(new CancelClickListener(this));
		// Both input frames are optional in the layout, so their click listeners are attached only
		// when the views exist.
		if (numberInputLayout != null) {
			numberInputLayout.setOnClickListener(new PhoneFieldClickListener(this));
		}
		if (pinInputLayout != null) {
			pinInputLayout.setOnClickListener(new PinFieldClickListener(this));
		}
		new CountryCodeLoader().loadCountryCodes(this, walletNumbers, walletPins, walletDocuments, "");

		int countryIndex = selectedIndex;
		if (indexOfSelected() < 0) {
			countryIndex = selectedIndex;
		}

        Intent intent = getIntent();
        // The keystore route needs all three extras. If any one is missing, the screen stays on
        // manual number and PIN entry.
        Boolean reregisterWithKeystore = intent.getBooleanExtra("INTENT_KEY_REREGISTER_WITH_KEYSTORE", false);
        EthereumWallet wallet = (EthereumWallet) intent.getSerializableExtra("INTENT_KEY_KEYSTORE_OBJ");
        String keystoreStr = intent.getStringExtra("INTENT_KEY_KEYSTORE_STR");

        if (reregisterWithKeystore && wallet != null && keystoreStr != null) {
            queryWalletIdStatus(wallet, keystoreStr);
        } else {
            Log.e("ReregisterActivity", "no keystore passed in, normal reregistration process");
        }
	}
	
	/**
	 * StringUtils.isEmpty treats an empty field as blank. Network exceptions from registerWallet
	 * are only logged, so the user sees no dialog when one occurs.
	 */
	public void Activate(View view) {
		String phoneNumber = numberField.getText().toString();
		String pin = pinField.getText().toString();
		if (isBlank(phoneNumber) || isBlank(pin)) {
			(new MessageDialog(this, null, Strings.missingNumberOrPin)).show();
		}
		else {
			try {
				registerWallet(phoneNumber, pin);
			} catch (ClientProtocolException e) {
				Session.logError(logTag, "", e);
			} catch (IOException e) {
				Session.logError(logTag, "", e);
			}
		}
	}

    /**
     * The task starts in the background and the country code is set from the typed number straight
     * away, without waiting for the task's result.
     */
    public void registerWallet(String phoneNumber, String pin) throws ClientProtocolException, IOException {
        ReregisterTask registerTask = new ReregisterTask(this, phoneNumber, pin);
        registerTask.executeSafely(new String[0]);
        Session.setCountryCodeFromNumber(this, phoneNumber);
    }
	
	protected boolean isBlank(String string) {
		return StringUtils.isEmpty(string);
	}
	
	/**
	 * Uses pinField's window token. Before onCreate has assigned pinField there is no token, so
	 * nothing is done.
	 */
	protected void hideKeyboard() {
		if (pinField != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onPause() {
		hideKeyboard();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Dismissed here so the dialog does not outlive the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}

	/**
	 * The two request codes let onActivityResult tell a file-picker result from a verification
	 * result.
	 */
	private static final int REQ_CODE_PICK_KEYSTORE = 20001;

    /**
     * CATEGORY_OPENABLE restricts the picker to items that can be opened as a stream, which
     * readTextFromUri needs. The choice returns with REQ_CODE_PICK_KEYSTORE.
     */
    private void openKeystorePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        startActivityForResult(intent, REQ_CODE_PICK_KEYSTORE);
    }

    /**
     * The endpoint comes from a string resource. The WalletQueryTask keeps the raw keystore text
     * and the parsed wallet for the step after verification.
     */
    private void queryWalletIdStatus(EthereumWallet wallet, String fileStr) {
        String walletIdPath = getString(R.string.query_wallet_id_status_url);
        WalletVerifyTask walletVerifyTask = new WalletVerifyTask(this, walletIdPath, wallet.getDisplayWallet(), new WalletQueryTask(this, fileStr, wallet));
        walletVerifyTask.executeSafely(new String[0]);
    }

    private static final int REQ_CODE_VERIFY_WALLET = 3001;
    /**
     * Extra key used both ways: it sends the file text to VerifyingWalletDialog and reads the same
     * text back from its result.
     */
    private static final String INTENT_KEY_KEYSTORE_CONTENT = "keystore_content_key";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        try {
            if (requestCode == REQ_CODE_PICK_KEYSTORE && resultCode == RESULT_OK) {
                Uri currentUri = resultData.getData();
                if (currentUri != null) {
                    try {
                        String fileStr = readTextFromUri(currentUri);
                        // Non-empty text goes to VerifyingWalletDialog and the method returns.
                        // Empty text or an IOException falls through to the wrong-file dialog
                        // below.
                        if (!TextUtils.isEmpty(fileStr)) {
                            Log.d(logTag, "fileStr length: " + fileStr.length());
                            if (StringUtils.isNotEmpty(fileStr)) {
                                Intent intentWallet = new Intent();
                                intentWallet.setClass(this, VerifyingWalletDialog.class);
                                intentWallet.putExtra(INTENT_KEY_KEYSTORE_CONTENT, fileStr);
                                startActivityForResult(intentWallet, REQ_CODE_VERIFY_WALLET);
                            }
                            return;
                        }
                    } catch (com.google.gson.JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String error = getResources().getString(R.string.Error_Error);
                    String message = getResources().getString(R.string.Text_Error_Wrong_Keystore_File_Selected);
                    new OkDialog(this, error, message).show();
                }
            } else if (requestCode == REQ_CODE_VERIFY_WALLET && resultCode == RESULT_OK) {
                // A missing "resultCode" extra defaults to 400, which shows the wrong-password
                // dialog. Codes other than 200 and 400 show nothing.
                int reuslt = resultData.getIntExtra("resultCode", 400);
                String fileStr = resultData.getStringExtra(INTENT_KEY_KEYSTORE_CONTENT);
                if (reuslt == 200) {
                    EthereumWallet wallet = new Gson().fromJson(fileStr, EthereumWallet.class);
                    queryWalletIdStatus(wallet, fileStr);

                } else if (reuslt == 400) {
                    String errorTitle = getString(R.string.Error_Error);
                    String errMsg = getString(R.string.Text_Password_Incorrect);
                    new OkDialog(this, errorTitle, errMsg).show();
                }
            }
        } catch (Exception e) {
            // Any exception lands here, for example a null result intent or a Gson parse failure.
            // It is printed only, so the screen stays as it was.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Compares by identity. selectKeystoreButton is the only view that onCreate gives this
        // listener.
        if (v == selectKeystoreButton) {
            openKeystorePicker();
        }
    }
}
