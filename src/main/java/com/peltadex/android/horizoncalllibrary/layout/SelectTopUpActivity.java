/*
 * Shows the top-up options the user's settings allow, wires each button to a listener object and
 * opens a web page or another activity for the chosen option. onCreate stores this instance and
 * its views in static fields, so showErrorDialog, startTopUpWebPage and the handlers can reach the
 * screen that was created most recently. startTopUpWebPage reads the host, page and parameters
 * that onCreate loads, so onCreate must have run at least once before it is called. When exactly
 * one option is enabled, onCreate opens that option at once and finishes, so the list is never
 * shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.Digests;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.support.HexEncoder;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SelectTopUpActivity extends HorizonActivity
{
	/**
	 * Latest created screen, set in onCreate; showErrorDialog does nothing while it is null.
	 */
	protected static SelectTopUpActivity instance;
	protected static TextView balanceText;
	protected static TextView creditExpiryText;
	protected static TextView creditExpiryPrependText;
	protected static Button backButton;
	protected static Button inAppPurchasesButton;
	protected static Button sendVoucherButton;
	protected static Button ecocashButton;
	protected static Button cashuButton;
	protected static Button instantTopUpButton;
	protected static Button customerTopUpButton;
	protected static Button bundlesButton;
	/**
	 * The three gpc strings are loaded in onCreate; until then they are null and the URL would
	 * contain "null".
	 */
	protected static String gpcHost;
	protected static String gpcPage;
	protected static String gpcParameters;
	
	{
		activityType = "M";
	}
	
	/**
	 * All three handlers are bound to the main looper, so their messages are handled on the UI
	 * thread and may touch the static views.
	 */
	public static final Handler mainHandler = new SelectTopUpBalanceHandler(Looper.getMainLooper());
	
	protected static final Handler dialogHandler = new SelectTopUpMessageHandler(Looper.getMainLooper());
	
	static final Handler updateHandler = new SelectTopUpUpdateHandler(Looper.getMainLooper());
	
	public static void startTopUpWebPage(Activity activity)
	{
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		// The joined URL is the format string and the user extension is its only argument, so a %s
		// in the parameters resource receives the extension; any other % in host, page or
		// parameters is read as a format specifier.
		MainActivity.showWebPage(activity, activity.getResources().getString(StringResourceIds.Text_Top_Up), String.format("https://" + gpcHost + gpcPage + "?" + gpcParameters, String.valueOf(userExt)));
	}
	

	public static void showErrorDialog(String message)
	{
		if (instance != null)
		{
			// Uses the stored instance as the dialog context, so it also works when called from a
			// static handler.
			MessageDialog dialog = new MessageDialog(instance, "" , message);
			dialog.show();
		}
	}
	
	public void BackButtonClick(View view)
	{
		finish();
	}
	
	protected void openCustomerTopUp() {
		
		// A missing phone number or pin is read as whatever UserSettingsStore returns for an unset
		// long and is sent as is.
		final long phoneNumber = UserSettingsStore.getLong(SettingKey.PhoneNumber);
		final String customerTopupEndpoint = getResources().getString(StringResourceIds.customer_topup_endpoint);
		String userHash = "";
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if(md != null) {
			final long pin1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
			final long pin2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
			final long pin3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);
			
			// three 8-byte longs
			final ByteBuffer byteBuffer = ByteBuffer.allocate(24);
			byteBuffer.putLong(pin1);
			byteBuffer.putLong(pin2);
			byteBuffer.putLong(pin3);
			md.update(byteBuffer.array());
			byte[] bytes = md.digest();
			userHash = new String(HexEncoder.encode(bytes));
		}

		final String[] params = new String[2];
		params[0] = "mobile_number=" + phoneNumber;
		params[1] = "user_hash=" + userHash;

		final Intent intent = new Intent(this, WebViewActivity.class);
		// WebViewActivity takes its URL and form parameters through static setters, so they must
		// be set before startActivity or the new screen reads the previous values.
		WebViewActivity.setUrl(customerTopupEndpoint);
		WebViewActivity.setPostParams(params);
		WebViewActivity.setSaveFormData2(false);
		startActivity(intent);
	}
	
	/**
	 * Hex string of the digest that Digests.hashStringDefault builds from the key and the three
	 * terminal pins plus the user PIN; openSubscriptions uses it as a request signature.
	 */
	protected String encryptWithTerminalPins(String key)
	{
		String result = "";
		
    	final long pin1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
    	final long pin2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
    	final long pin3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);
    	final long pin4 = UserSettingsStore.getLong(SettingKey.UserPIN);

        try
        {
                byte[] digest = Digests.hashStringDefault(key, pin1, pin2, pin3, pin4);
                result = HexEncoder.encode(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        return result;
	}
	
	protected void openInAppPurchases() {
		final Intent intent = new Intent(this, GoogleInAppPurchasesActivity.class);
		intent.putExtra("EXTRA_COMPLETE_PURCHASE", false);
		startActivity(intent);
	}
	
	protected void openVoucherTopUp() {
		startActivity(new Intent(this, VoucherTopUpActivity.class));
	}
	
	
	protected void openEcocashTopUp() {
		startActivity(new Intent(this, EcocashTopupActivity.class));
	}
	
	protected void openCashuTopUp() {
		startActivity(new Intent(this, CashuTopupActivity.class));
	}
	protected void openSubscriptions() {
		final long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		final String terminalId = UserSettingsStore.getString(SettingKey.TerminalID);
		final String locale = Locale.getDefault().toString();
		final String subscriptionsPage = getString(StringResourceIds.subscriptions_page);
		final String subscriptionsTitle = getResources().getString(StringResourceIds.Text_Settings_Subscriptions);
		// The signature covers the query string exactly as built here, including the leading "?"
		// and before "&sig=" is appended; for extension 123, terminal T1 and locale en_US it signs
		// "?cli=123&terminalId=T1&lang=en_US".
		String params = "?cli=" + userExt + "&terminalId=" + terminalId + "&lang=" + locale;
		params += "&sig=" + encryptWithTerminalPins(params);
		MainActivity.showWebPage(this, subscriptionsTitle, subscriptionsPage + params);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutResources.select_topup);
		instance = this;
		balanceText = (TextView)findViewById(ViewIds.textViewCurrentBalanceAmount);
		creditExpiryText = (TextView)findViewById(ViewIds.textViewCreditBalanceExpiry);
		creditExpiryPrependText = (TextView)findViewById(ViewIds.textViewCreditExpirePrepend);
		
		String creditBalanceExpiryValue = "";
		
		final Intent intent = getIntent();
		if(intent != null) {
			final Bundle bundle = intent.getExtras();
			if(bundle != null) {
				creditBalanceExpiryValue = bundle.getString("creditExpiryValue");
			}
		}
		
		// The leading space separates the expiry value from the prepended label.
		if(StringUtils.isNotEmpty(creditBalanceExpiryValue) && creditExpiryText != null) {
			creditExpiryText.setText(" " + creditBalanceExpiryValue);
		}
		
		// With no expiry value both the value and its label are hidden; the label is assumed to
		// exist whenever the value view does.
		if(creditExpiryText != null && !StringUtils.isNotEmpty(creditBalanceExpiryValue)) {
			creditExpiryText.setVisibility(View.GONE);
			creditExpiryPrependText.setVisibility(View.GONE);
		}
		
		gpcHost = getString(StringResourceIds.gpc_host);
		gpcPage = getString(StringResourceIds.gpc_page);
		gpcParameters = getString(StringResourceIds.gpc_parameters);
		backButton = (Button) findViewById(ViewIds.buttonBack);
		inAppPurchasesButton = (Button) findViewById(ViewIds.buttonGoogleInAppPurchases);
		sendVoucherButton = (Button) findViewById(ViewIds.buttonSendVoucher);
		ecocashButton = (Button) findViewById(ViewIds.buttonEcocash);
		cashuButton = (Button) findViewById(ViewIds.buttonCashu);
		instantTopUpButton = (Button) findViewById(ViewIds.buttonInstantTopUp);
		customerTopUpButton = (Button) findViewById(ViewIds.buttonCustomerTopup);
		bundlesButton = (Button) findViewById(ViewIds.buttonBundles);

		if (UserSettingsStore.getBoolean(SettingKey.AllowInAppPurchases))
		{
			inAppPurchasesButton.setVisibility(View.VISIBLE);
		}
		else
		{
			inAppPurchasesButton.setVisibility(View.GONE);
		}
		if (UserSettingsStore.getBoolean(SettingKey.AllowVoucherTopUp))
		{
			// with use_topup2 the voucher top up button is hidden unless AllowTalkethVoucherTopUp is set
			if(getResources().getBoolean(BooleanIds.use_topup2)) {
				if(!UserSettingsStore.getBoolean(SettingKey.AllowTalkethVoucherTopUp)) {
					sendVoucherButton.setVisibility(View.GONE);
				}
			}else {
				sendVoucherButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			sendVoucherButton.setVisibility(View.GONE);
		}
		if (UserSettingsStore.getBoolean(SettingKey.AllowEcoCashTopUp))
		{
			ecocashButton.setVisibility(View.VISIBLE);
		}
		else
		{
			ecocashButton.setVisibility(View.GONE);
		}
		if (UserSettingsStore.getBoolean(SettingKey.AllowCashUTopUp))
		{
			cashuButton.setVisibility(View.VISIBLE);
		}
		else
		{
			cashuButton.setVisibility(View.GONE);
		}
		if (UserSettingsStore.getBoolean(SettingKey.UsesGlobalPhoneCredit))
		{
			instantTopUpButton.setVisibility(View.VISIBLE);
		}
		else
		{
			instantTopUpButton.setVisibility(View.GONE);
		}
		if (UserSettingsStore.getBoolean(SettingKey.AllowCustomerTopUp))
		{
			customerTopUpButton.setVisibility(View.VISIBLE);
		}
		else
		{
			customerTopUpButton.setVisibility(View.GONE);
		}

		backButton.setOnClickListener(new SelectTopUpCloseListener(this));
		inAppPurchasesButton.setOnClickListener(new SelectTopUpFirstButtonListener(this));
		sendVoucherButton.setOnClickListener(new SelectTopUpSecondButtonListener(this));
		ecocashButton.setOnClickListener(new SelectTopUpThirdButtonListener(this));
		cashuButton.setOnClickListener(new SelectTopUpFourthButtonListener(this));
		instantTopUpButton.setOnClickListener(new SelectTopUpStaticActionListener(this));
		customerTopUpButton.setOnClickListener(new SelectTopUpFifthButtonListener(this));
		bundlesButton.setOnClickListener(new SelectTopUpSixthButtonListener(this));

		// Counts enabled settings, not visible buttons: a voucher option hidden by use_topup2
		// still counts, and the bundles button never counts.
		boolean useInAppPurchases = UserSettingsStore.getBoolean(SettingKey.AllowInAppPurchases);
		boolean useVoucherTopUp = UserSettingsStore.getBoolean(SettingKey.AllowVoucherTopUp);
		boolean useEcocash = UserSettingsStore.getBoolean(SettingKey.AllowEcoCashTopUp);
		boolean useCashu = UserSettingsStore.getBoolean(SettingKey.AllowCashUTopUp);
		boolean useCredit = UserSettingsStore.getBoolean(SettingKey.UsesGlobalPhoneCredit);
		boolean useCustomerTopUp = UserSettingsStore.getBoolean(SettingKey.AllowCustomerTopUp);
		int totalOptions = 0;
		if(useInAppPurchases) {
			totalOptions += 1;
		}
		if(useVoucherTopUp) {
			totalOptions += 1;
		}
		if(useEcocash) {
			totalOptions += 1;
		}
		if(useCashu) {
			totalOptions += 1;
		}
		if(useCredit) {
			totalOptions += 1;
		}
		if(useCustomerTopUp) {
			totalOptions += 1;
		}
		// with a single option available, open it directly
		if(totalOptions == 1) {
			if(useInAppPurchases) {
				openInAppPurchases();
			} else if(useVoucherTopUp) {
				openVoucherTopUp();
			} else if (useEcocash) {
				openEcocashTopUp();
			} else if (useCashu) {
				openCashuTopUp();
			} else if (useCredit) {
				SelectTopUpActivity.startTopUpWebPage(SelectTopUpActivity.this);
			} else if(useCustomerTopUp) {
				openCustomerTopUp();
			}
			// Finishing right after starting the target activity keeps this screen out of the back
			// stack.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is re-read on every resume, so a top-up done in another screen shows on
		// return.
		balanceText.setText(CallSignaling.userAccount.getBalanceText());
	}
}
