/*
 * Registration screen where the user picks a country, enters a mobile number and agrees to the
 * terms. onCreate stores localized strings in static fields, fills the country spinner and sets
 * click listeners on the start button, the re-register button and the EULA text.
 * submitRegistration checks the agreement toggle and calls register. register builds an HTTPS
 * activation URI from the number, the country prefix, the device locale and a stored download
 * token. It then starts a RegisterTask behind an indeterminate progress dialog. onResume shows the
 * enter-code button only while a registration is in progress, and the back key closes the screen
 * only once setup is done.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegisterActivity extends HorizonActivity implements AdapterView.OnItemSelectedListener {
  /**
   * Set in onCreate so that code outside the instance can reach the screen that is running.
   */
  protected static RegisterActivity instance;
  protected static String registrationPage;
  protected static String linkPageUrl;
  protected static String linkPageDisplay;
  protected static String registerText;
  protected static String pleaseWaitText;
  protected List<String> countryList = new ArrayList();
  protected List<String> countryNameList = new ArrayList();
  protected List<String> countryCodeList = new ArrayList();
  protected Spinner countrySpinner;
  protected EditText mobileNumberField;
  protected TextView countryCodeView;
  protected ToggleButton agreeToggle;
  protected Button startButton;
  protected Button enterCodeButton;
  protected Button reregisterButton;
  protected TextView eulaView;
  protected ProgressDialog progressDialog;
  public static String numberLabel;
  public static String pinLabel;
  public static String smsSentText;
  public static String selectCountryText;
  protected MessageDialog activeDialog = null;
  protected static int apiLevel = 19;
  protected static int defaultSpinnerPosition = 0;
  /**
   * The activation host, port and path are read from resources on each call to register, not in
   * onCreate.
   */
  private static String activationHost;
  private static int activationPort;
  private static String quickRegisterPath;

  {
    activityType = "I";
  }

  protected void openReregister()
  {
    startActivity(new Intent(this, ReregisterActivity.class));
  }

  /**
   * Selection changes do nothing in this class; the spinner only has this activity set as its
   * listener.
   */
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }

  /**
   * An empty number moves focus back to the field and sends nothing. An empty prefix sends nothing.
   */
  public void register(String mobileNumber, String prefix) {
    if (isEmptyField(mobileNumber)) {
      mobileNumberField.requestFocus();
      return;
    }
    if (!isEmptyField(prefix))
    {
      // Session.userHost produces the value that is sent as the cli query parameter.
      String userName = Session.userHost(mobileNumber);

      // Drop leading zeros from the number
      while (userName.startsWith("0"))
      {
        // Each pass removes one leading zero: 00712 becomes 0712, then 712. A value made only of
        // zeros ends as an empty string, which ends the loop.
        userName = userName.replaceFirst("0", "");
      }
      // Only the plus sign is removed from the prefix, so +44 is sent as pf=44.
      String phoneNumber = prefix.replace("+", "");

      activationHost = getResources().getString(StringResourceIds.activation_host);
      quickRegisterPath = getResources().getString(StringResourceIds.quick_register_page);

      try
      {
        // A missing or non-numeric port resource throws, and the catch falls back to 443, the
        // standard HTTPS port.
        activationPort = Integer.parseInt(getResources().getString(StringResourceIds.activation_port));
      }
      catch (Exception e) {
        activationPort = 443;
      }
      try {
        // Language and country are joined with a hyphen, for example en-US.
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        String query = "cli=" + userName + "&pf=" + phoneNumber + "&lang=" + language + "&dt=" + UserSettingsStore.getInt(SettingKey.DownloadToken);

        // If this constructor throws URISyntaxException, the empty catch below is reached before
        // any task or dialog exists, so nothing is sent or shown.
        URI uri = new URI("https", "", activationHost, activationPort, quickRegisterPath, query, "");
        RegisterTask registerTask = new RegisterTask(this, this, uri, phoneNumber, userName);

        // The request starts before the dialog is shown. The dismiss listener is given the task,
        // so dismissing the dialog can act on it.
        registerTask.loadUrl((Map)null);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(StringResourceIds.Text_Please_Wait));
        progressDialog.setOnDismissListener(new RegisterDismissListener(this, registerTask));
        progressDialog.show();
      }
      catch (URISyntaxException localURISyntaxException) {  }
    }
  }

  protected boolean isEmptyField(String field) {
    return StringUtils.isEmpty(field);
  }

  protected void returnToMain() {
    MainActivity.startMain(this);
  }

  protected void hideKeyboard()
  {
    if (mobileNumberField != null)
    {
      // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
      InputMethodManager inputManager = (InputMethodManager)getSystemService("input_method");

      inputManager.hideSoftInputFromWindow(mobileNumberField.getWindowToken(), 0);
    }
  }

  protected void restoreCountrySelection()
  {
    if (0 != 0)
    {
      int spinnerPosition = countryCodeList.indexOf(null);
      if (spinnerPosition > -1)
        countrySpinner.setSelection(spinnerPosition, true);
      else
        countrySpinner.setSelection(defaultSpinnerPosition);
    }
  }

  protected void submitRegistration()
  {
    // Registration is attempted only while the terms toggle is on. Otherwise an OK dialog shows
    // the agree-to-terms message and nothing is sent.
    if (agreeToggle.isChecked()) {
      register(mobileNumberField.getText().toString(), countryCodeView.getText().toString());
    }
    else
      new OkDialog(this, "", Strings.agreeToTermsMessage).show();
  }

  public void onBackPressed()
  {
    if ((!UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) || 
      (NewRegisterActivity.isCreateWallet)) {
      // Back is ignored until configured or while creating a wallet
    }
    else
      super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.register);

    instance = this;
    // These static strings are reloaded from resources each time the screen is created, so other
    // code that reads them gets text for the current configuration.
    registrationPage = getResources().getString(StringResourceIds.registration_page);
    linkPageUrl = getResources().getString(StringResourceIds.link_page_url);
    linkPageDisplay = getResources().getString(StringResourceIds.link_page_display);

    registerText = getResources().getString(StringResourceIds.Text_Register);
    pleaseWaitText = getResources().getString(StringResourceIds.Text_Please_Wait);
    numberLabel = getString(StringResourceIds.Text_Number);
    pinLabel = getString(StringResourceIds.Text_PIN);
    smsSentText = getString(StringResourceIds.Text_Activation_SMS_Sent);
    selectCountryText = getString(StringResourceIds.Text_Select_Country);

    final CountryCodeAdapter countryAdapter = new CountryCodeAdapter(this, this);

    this.countrySpinner = ((Spinner)findViewById(ViewIds.spinnerCountry));
    // This activity is the spinner's selection listener, and its callbacks are empty.
    this.countrySpinner.setOnItemSelectedListener(this);
    this.countrySpinner.setAdapter(countryAdapter);
    this.countrySpinner.setPrompt(selectCountryText);
    this.mobileNumberField = ((EditText)findViewById(ViewIds.editTextMobileNumber));
    this.countryCodeView = ((TextView)findViewById(ViewIds.textViewCountryCode));
    this.agreeToggle = ((ToggleButton)findViewById(ViewIds.toggleButtonAgree));
    this.startButton = ((Button)findViewById(ViewIds.buttonLetsStart));
    this.startButton.setOnClickListener(new RegisterFirstClickListener(this));
    this.enterCodeButton = ((Button)findViewById(ViewIds.buttonEnterCode));

    this.reregisterButton = ((Button)findViewById(ViewIds.buttonShowReregistration));
    this.reregisterButton.setOnClickListener(new RegisterSecondClickListener(this));

    this.eulaView = ((TextView)findViewById(ViewIds.textViewViewEula));
    this.eulaView.setOnClickListener(new RegisterThirdClickListener(this));
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result = false;
    // Key code 4 is KEYCODE_BACK. Only back is passed to the superclass and reported as handled;
    // every other key returns false without default handling.
    if (keyCode == 4) {
      super.onKeyDown(keyCode, event);
      result = true;
    }
    return result;
  }

  protected void onPause()
  {
    hideKeyboard();
    // An open message dialog is dismissed before the screen leaves the foreground.
    if (this.activeDialog != null) {
      this.activeDialog.dismiss();
    }
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    if (UserSettingsStore.getBoolean(SettingKey.RegisterInProgress))
    {
      // 0 is View.VISIBLE and 8 is View.GONE, so the enter-code button takes no space when no
      // registration is pending.
      this.enterCodeButton.setVisibility(0);
    }
    else
      this.enterCodeButton.setVisibility(8);
    restoreCountrySelection();
  }
}
