/*
 * First registration screen: collects a country, phone number, optional wallet id (held in the
 * document-number field) and terms agreement, then starts registration tasks and hands off to
 * later activity steps. onCreateView binds views into static fields, loads the parallel country
 * lists and wires the listener classes. onResume then fills the country and number from the
 * settings store and may submit at once from fragment arguments. The static views and labels are
 * shared with the watcher, the listeners and static helpers such as updateCountdown, so those rely
 * on onCreateView having run. onActivityResult carries keystore import: file pick, verifying
 * dialog, then an online wallet check.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.AutoProvisionTask;
import com.peltadex.android.horizoncalllibrary.asynctask.WalletVerifyTask;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.VerifyingWalletDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RegisterPhoneFragment extends Fragment implements View.OnClickListener {
    static final String TAG = RegisterPhoneFragment.class.getName();

    /**
     * Views are held in static fields so the static helpers updateCountdown, resetNextButton and
     * isPhoneChanged can reach them; each onCreateView overwrites them.
     */
    protected static TextView countryNameView;
    protected static TextView countryCodeView;
    protected static TextView numberCountryCodeView;
    protected static TextView eulaView;
    protected static EditText phoneNumberField;
    protected static EditText documentNumberField;
    protected static Button nextButton;
    protected static Button showCreateWalletButton;
    protected RelativeLayout locationLayout;
    protected RelativeLayout documentNumberLayout;
    protected static EditText reenterPasswordField;
    protected static EditText passwordField;
    protected static String createdPassword;

    /**
     * Loaded from resources in onCreateView; the watcher and the button helpers use them as button
     * labels.
     */
    protected static String submitText;
    protected static String enterPhoneHint;
    protected static String secondsText;

    protected static int defaultPhoneLength = 16;
    protected static boolean registerWithDocumentNumber = false;
    /**
     * Overwritten from an integer resource in onCreateView, so 7 applies only before that.
     */
    protected static int minPhoneNumberSize = 7;

    /**
     * Index the country loader chose; used when there is no preselection and no stored country
     * code.
     */
    protected static int selectedCountryIndex = 0;
    /**
     * -1 means no preselection; any other value indexes the country lists directly in onResume and
     * wins over the stored code.
     */
    protected static int preselectedCountry = -1;

    protected ViewFlipper advertFlipper;
    protected ToggleButton agreeCheckBox;

    protected List<String> countryCodes = new ArrayList<String>();
    protected List<String> countryNames = new ArrayList<String>();
    protected List<String> countryKeys = new ArrayList<String>();

    private static boolean createWalletMode = false;
    /**
     * State shared by nextUniqueId calls, read and written only under its lock.
     */
    private static Date lastDate = new Date();
    private static long lastTimestamp = 0;
    private static long previousTimestamp = 0;
    private static byte sequenceCounter = 0;

    private TextView secondaryTextView;
    private RelativeLayout numberLayout;
    private LinearLayout createWalletLayout;
    private ToggleButton agreeToggle;
    private Button alreadyWalletButton;
    private Button createWalletButton;
    private LinearLayout phoneLayout;

    public static void setPreselectedCountry(int preselectedCountry1) {
        preselectedCountry = preselectedCountry1;
    }

    /**
     * Shows whole seconds left, truncated: 4999 ms shows 4 followed by the seconds text. The
     * button stays enabled only while the number and code on screen match the stored ones.
     */
    static public void updateCountdown(long millisUntilFinished) {
        if (nextButton != null) {
            nextButton.setText(millisUntilFinished / 1000 + secondsText);
            if (isPhoneChanged() == true) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * Joins the stream's lines without line breaks, so a file with lines "a" and "b" yields "ab".
     */
    private String readKeystoreFile(Uri uri) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String currentline;
        while ((currentline = bufferedReader.readLine()) != null) {
            stringBuilder.append(currentline);
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * Asks whether to reregister a keystore that is already registered; the confirm action
     * receives the wallet and the raw keystore text.
     */
    public void showAlreadyRegisteredDialog(EthereumWallet wallet, String keystoreContent) {
        String title = getString(StringResourceIds.Text_Information);
        String message = getString(StringResourceIds.Text_Keystore_Been_Registered, Session.userName);
        OpenReregisterAction action = new OpenReregisterAction(this, wallet, keystoreContent);
        ConfirmCancelDialog dialog = new ConfirmCancelDialog(getActivity(), title, message, action);
        dialog.show();
    }

    public static void setCreateWalletMode(boolean createWalletMode) {
        RegisterPhoneFragment.createWalletMode = createWalletMode;
    }

    // Timestamp-based id; calls within the same millisecond get a counter offset.
    private static long nextUniqueId() {
        // The lock is the interned format literal, so every call in the process is serialized and
        // the static fields stay consistent.
        synchronized ("yyMMddHHmmssSSS") {
            lastDate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmssSSS");
            String lastTimestampStr = simpleDateFormat.format(lastDate);
            lastTimestamp = Long.valueOf(lastTimestampStr);

            // A new millisecond resets the counter to 1 and returns the plain timestamp; a repeat
            // in the same millisecond returns the timestamp plus 10, 20, 30 and so on as the
            // counter advances.
            if (lastTimestamp != previousTimestamp) {
                sequenceCounter = 1;
                previousTimestamp = lastTimestamp;
                return lastTimestamp;
            } else if (sequenceCounter < 255) {
                return lastTimestamp + 10 * (sequenceCounter++);
            } else {
                // Fallback branch: waits one millisecond so the clock moves, then restarts the
                // sequence on a fresh timestamp.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the code still goes on to read a fresh
                    // timestamp.
                    Thread.currentThread().interrupt();
                }
                lastDate = new Date();
                lastTimestampStr = simpleDateFormat.format(lastDate);
                lastTimestamp = Long.valueOf(lastTimestampStr);
                sequenceCounter = 1;
                previousTimestamp = lastTimestamp;
                return lastTimestamp;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 0 means no stored country code; the same value is later passed to checkRegistration.
        int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);

        String countryName;
        String countryCodeStr;

        // Country choice order: an explicit preselection, then the stored code looked up in the
        // code list, then the fallback index.
        if (preselectedCountry == -1) {
            int existingCountryGroupIndex = findCountryIndex();
            // A negative lookup falls back to the index the country loader chose in onCreateView.
            if (existingCountryGroupIndex < 0) {
                existingCountryGroupIndex = selectedCountryIndex;
            }

            if (countryCode == 0) {
                countryName = countryNames.get(existingCountryGroupIndex);
                countryCodeStr = countryCodes.get(existingCountryGroupIndex);
            } else {
                countryCodeStr = String.valueOf(countryCode);
                // Codes and names are parallel lists, so a code's position gives its name.
                int countryNameIndex = countryCodes.indexOf(countryCodeStr);
                countryName = countryNames.get(countryNameIndex);
            }
        } else {
            countryName = countryNames.get(preselectedCountry);
            countryCodeStr = countryCodes.get(preselectedCountry);
        }

        countryNameView.setText(countryName);
        countryCodeView.setText(countryCodeStr);
        // The code shows both in the country row and beside the number field.
        numberCountryCodeView.setText(countryCodeStr);

        long userExt = UserSettingsStore.getLong(SettingKey.UserExt);

        // 0 means no stored number, and the field keeps what it has.
        if (userExt != 0) {
            phoneNumberField.setText(String.valueOf(userExt));
        }

        // Only a setup already configured and not marked V2 starts a background auto-provision
        // check with the stored code and number.
        if (UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
            if (UserSettingsStore.getBoolean(SettingKey.IsV2) == false) {
                long userExtTemp = UserSettingsStore.getLong(SettingKey.UserExt);
                checkRegistration(String.valueOf(countryCode), String.valueOf(userExtTemp));
            }
        }

        // Random-sim mode replaces the number with a fresh id and stores the seven digits before
        // its final digit. A '0' in the first of its last eight digits becomes '9', so the parse
        // keeps seven digits: a tail of 01234567 becomes 91234567 and stores 9123456.
        if (getResources().getBoolean(BooleanIds.Preference_Generate_Random_Sim)) {
            String tempStr = String.valueOf(nextUniqueId());
            if (tempStr.charAt(tempStr.length() - 8) == '0') {
                char[] characters = tempStr.toCharArray();
                characters[tempStr.length() - 8] = '9';
                tempStr = String.valueOf(characters);
            }

            phoneNumberField.setText(tempStr);
            long userExt2 = Long.parseLong(tempStr.substring(tempStr.length() - 8, tempStr.length() - 1));
            UserSettingsStore.setLong(SettingKey.UserExt, userExt2);
        }

        String walletID = null;
        boolean isStartRegistering = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as false and null, so both keys must be present to auto-submit.
            isStartRegistering = bundle.getBoolean("INTENT_KEY_SHOULD_START_REGISTRING");
            walletID = bundle.getString("INTENT_KEY_DOCUMENT_ID");
        }
        if (isStartRegistering && walletID != null) {
            // Removing the flag from the arguments keeps a later resume from submitting the same
            // arguments again.
            bundle.remove("INTENT_KEY_SHOULD_START_REGISTRING");
            phoneLayout.setVisibility(View.VISIBLE);
            documentNumberLayout.setVisibility(View.GONE);

            // The passed wallet id goes into the document field before submitRegistration reads
            // it.
            documentNumberField.setText(walletID);
            submitRegistration();
        }
    }

    private void checkRegistration(String countryCode, String phoneNumber) {
        // Fire-and-forget: the task's result is not awaited here.
        new AutoProvisionTask(getActivity(), countryCode, phoneNumber).executeSafely(new String[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutResources.register_1, container, false);

        // Both preferences are copied into the settings store every time the view is created.
        boolean registerWithNoSms = getActivity().getResources().getBoolean(BooleanIds.Preference_Register_With_No_Sms);
        boolean mustTopUp = getActivity().getResources().getBoolean(BooleanIds.Preference_Must_Top_Up_Before_Using);

        UserSettingsStore.setBoolean(SettingKey.RegisterWithNoSms, registerWithNoSms);
        UserSettingsStore.setBoolean(SettingKey.MustTopUpBeforeUsing, mustTopUp);

        // The following resource reads refresh the static config and labels that the watcher and
        // the static helpers use.
        registerWithDocumentNumber = getActivity().getResources().getBoolean(BooleanIds.Preference_Register_With_Document_Number);

        minPhoneNumberSize = getActivity().getResources().getInteger(IntegerResources.Preference_Min_Phone_Number_Size);
        submitText = getActivity().getResources().getString(StringResourceIds.Text_Registration_1_Submit);
        enterPhoneHint = getActivity().getResources().getString(StringResourceIds.Text_Registration_1_Hint_Enter_Phone_Number);

        secondsText = getActivity().getResources().getString(StringResourceIds.Text_Timer_Seconds);

        countryNameView = (TextView) v.findViewById(ViewIds.textViewCountryName);
        countryCodeView = (TextView) v.findViewById(ViewIds.textViewCountryCode);

        numberCountryCodeView = (TextView) v.findViewById(ViewIds.textViewNumberCountryCode);
        eulaView = (TextView) v.findViewById(ViewIds.textViewViewEula);

        phoneNumberField = (EditText) v.findViewById(ViewIds.editTextNumber);

        // The stored number is the seven digits before the id's last digit; if the parse lost a
        // leading zero, a 1 is prefixed. A tail of 01234567 gives 0123456, parsed as 123456 and
        // stored as 1123456. The field shows the whole id.
        if (getResources().getBoolean(BooleanIds.Preference_Generate_Random_Sim)) {
            String tempStr = String.valueOf(nextUniqueId());
            phoneNumberField.setText(tempStr);
            long userExt = Long.parseLong(tempStr.substring(tempStr.length() - 8, tempStr.length() - 1));
            if (String.valueOf(userExt).length() != 7) {
                userExt = Long.parseLong("1" + String.valueOf(userExt));
            }
            UserSettingsStore.setLong(SettingKey.UserExt, userExt);
        }

        documentNumberField = (EditText) v.findViewById(ViewIds.editTextDocumentNumber);

        nextButton = (Button) v.findViewById(ViewIds.buttonNext);
        locationLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutLocation);
        numberLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutNumber);

        createWalletLayout = (LinearLayout) v.findViewById(ViewIds.createWalletLayout);
        phoneLayout = (LinearLayout) v.findViewById(ViewIds.registerPhoneNumberLayout);
        showCreateWalletButton = (Button) v.findViewById(ViewIds.btShowCreateWallet);
        alreadyWalletButton = (Button) v.findViewById(ViewIds.buttonAlreadyWallet);
        passwordField = (EditText) v.findViewById(ViewIds.editTextPassword);
        reenterPasswordField = (EditText) v.findViewById(ViewIds.editTextReenterPassword);
        createWalletButton = (Button) v.findViewById(ViewIds.buttonCreateWallet);

        // These three buttons route to this fragment's onClick; the next button, the country row
        // and the document area get their own listener classes below.
        showCreateWalletButton.setOnClickListener(this);
        alreadyWalletButton.setOnClickListener(this);
        createWalletButton.setOnClickListener(this);

        agreeCheckBox = (ToggleButton) v.findViewById(ViewIds.toggleButtonAgree);
        advertFlipper = (ViewFlipper) v.findViewById(ViewIds.viewFlipperAdverts);

        advertFlipper.setInAnimation(getActivity(), AnimationIds.flipper_slide_in_right);
        advertFlipper.setOutAnimation(getActivity(), AnimationIds.flipper_slide_out_left);

        // Fills the three parallel lists of codes, names and keys and reports a default index,
        // shown until onResume refines the choice.
        CountryCodeLoader cit = new CountryCodeLoader();
        cit.loadCountryCodes(getActivity(), countryCodes, countryNames, countryKeys, "");
        selectedCountryIndex = cit.getSelectedIndex();
        countryNameView.setText(countryNames.get(selectedCountryIndex));
        countryCodeView.setText(countryCodes.get(selectedCountryIndex));

        documentNumberLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutDocumentNumber);

        // The create-wallet layout replaces the country and number rows only when document
        // registration is on, this fragment's create-wallet mode is off and the activity's
        // create-wallet flag is set; otherwise the phone layout shows and the document row hides.
        if (registerWithDocumentNumber && !createWalletMode && NewRegisterActivity.isCreateWallet) {
            createWalletLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
            numberLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            documentNumberLayout.setVisibility(View.GONE);
        }

        documentNumberLayout.setOnTouchListener(new DocumentFocusListener(this));
        documentNumberLayout.setOnTouchListener(new DocumentClearListener(this));

        // The watcher re-evaluates the next button after every edit of the number.
        phoneNumberField.addTextChangedListener(new PhoneNumberWatcher(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        locationLayout.setOnClickListener(new CountryPickerClickListener(this));

        phoneNumberField.requestFocus();

        final Button openKeystoreButton = (Button) v.findViewById(ViewIds.btSelectKeystore);
        // The keystore button may be absent from the layout, so it is wired only when found.
        if (openKeystoreButton != null) {
            openKeystoreButton.setOnClickListener(new SelectKeystoreClickListener(this));
        }

        return v;
    }

    final void openCountryPicker() {
        // Request 10001 has no branch of its own in onActivityResult, so an OK result for it falls
        // to the final branch there.
        Intent myIntent = new Intent(getActivity(), RegisterCountryPicker.class);
        startActivityForResult(myIntent, 10001);
    }

    /**
     * Compares the on-screen code and number with the stored ones as text; a stored 0 becomes "0",
     * so an empty field against a stored 0 counts as changed.
     */
    protected static boolean isPhoneChanged() {
        String newCountryCode = countryCodeView.getText().toString();
        String newPhoneNumber = phoneNumberField.getText().toString();
        String countryCode = String.valueOf(UserSettingsStore.getInt(SettingKey.CountryCode));
        String phoneNumber = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));

        if (newPhoneNumber.equalsIgnoreCase(phoneNumber) == false || newCountryCode.equalsIgnoreCase(countryCode) == false) {
            return true;
        }
        return false;
    }

    final void submitRegistration() {
        // Length is checked first, so the terms and wallet checks below never run for a short
        // number.
        String phoneNumber = phoneNumberField.getText().toString();
        if (phoneNumber.length() < minPhoneNumberSize) {
            NewRegisterActivity.showToast(getActivity(), StringResourceIds.Error_Phone_Number_Too_Short);
            return;
        }

        String countryCode = countryCodeView.getText().toString();
        // Without the agreement toggle checked, only the terms dialog is shown.
        if (agreeCheckBox.isChecked()) {
            String documentNumber = documentNumberField.getText().toString();

            boolean validWallet = isValidWalletId(documentNumber);

            // In create-wallet mode both password fields must be non-empty and equal.
            boolean passwordsMatch = equalsNonEmpty(passwordField.getText().toString(), reenterPasswordField.getText().toString());

            // Once registerWithDocumentNumber is true, this rejects everything except three cases.
            // First, a non-empty valid wallet id outside both create-wallet modes. Second, an
            // empty id in this fragment's createWalletMode while the activity flag is false.
            // Third, the activity's create-wallet flag being set with matching passwords.
            if (registerWithDocumentNumber && !(registerWithDocumentNumber && documentNumberField.getText().toString().length() > 0 && !createWalletMode && validWallet && !NewRegisterActivity.isCreateWallet)
                    && !(registerWithDocumentNumber && documentNumberField.getText().toString().length() == 0 && createWalletMode && !NewRegisterActivity.isCreateWallet)
                    && !(registerWithDocumentNumber && NewRegisterActivity.isCreateWallet && passwordsMatch)) {
                // Picks the rejection message: in the activity's create-wallet mode, unequal
                // passwords or, when they are equal but blank, an invalid password; otherwise a
                // too-short id.
                if (NewRegisterActivity.isCreateWallet) {
                    if (!passwordField.getText().toString().equals(reenterPasswordField.getText().toString())) {
                        NewRegisterActivity.showToast(getActivity(), StringResourceIds.error_password_mismatch);
                    } else {
                        NewRegisterActivity.showToast(getActivity(), StringResourceIds.error_invalid_password);
                    }
                } else {
                    NewRegisterActivity.showToast(getActivity(), StringResourceIds.Error_Id_Number_Too_Short);
                }
                return;
            }

            // Both values are read before any task starts below, and they alone decide the
            // showRegisterTwo step.
            long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
            int countryCodeInt = UserSettingsStore.getInt(SettingKey.CountryCode);

            String newUserExt = String.valueOf(userExt);
            String newCountryCode = String.valueOf(countryCodeInt);

            // No new task starts while one is running; the steps after this block still run.
            if (NewRegisterActivity.isTaskRunning() == false) {
                if (getResources().getBoolean(BooleanIds.Preference_Generate_Random_Sim)) {
                    // The first digit becomes the country code and the digits between the first
                    // and the last form the number, so 123456789 gives code 1 and number 2345678.
                    String localPhoneNumber = phoneNumberField.getText().toString();
                    char localCountryCode = localPhoneNumber.charAt(0);
                    String localPhoneNumber2 = localPhoneNumber.substring(1, localPhoneNumber.length() - 1);
                    NewRegisterTask task = startRandomSimTask("", String.valueOf(localCountryCode), localPhoneNumber2);
                    try {
                        // Waits for the task to finish; a task failure ends the submit here, while
                        // an interrupt restores the flag and carries on.
                        task.get();
                    } catch (ExecutionException e) {
                        return;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    startRandomSimTask("", countryCode, phoneNumber);
                }
            }

            // Moves to the next step only when a number and a country code were both stored before
            // this submit.
            if (userExt != 0 && countryCodeInt != 0) {
                ((NewRegisterActivity) getActivity()).showRegisterTwo(true);
            }

            if (registerWithDocumentNumber == true) {
                String walletID = documentNumberField.getText().toString();
                // All whitespace is removed before storing, so "0x12 34" is stored as "0x1234".
                UserSettingsStore.setString(SettingKey.DocumentNumber, walletID.replaceAll("\\s", ""));
            }

            if (NewRegisterActivity.isCreateWallet) {
                createdPassword = passwordField.getText().toString();
            }
        } else {
            new OkDialog(getActivity(), "", Strings.mustAgreeToTerms).show();
        }
    }

    private boolean isValidWalletId(String id) {
        boolean valid = false;

        // Requires the 0x prefix and 42 characters in all, so 40 characters remain to check.
        if (StringUtils.isBlank(id) || !id.startsWith("0x") || id.length() != 42) {
            return valid;
        }

        String noPrefix = id.replace("0x", "");

        for (int i = 0; i < noPrefix.length(); i++) {
            // Character.digit returns -1 for anything that is not a hex digit, in either letter
            // case.
            if (Character.digit(noPrefix.charAt(i), 16) < 0) {
                return valid;
            }
        }

        return true;
    }

    private boolean equalsNonEmpty(String a, String b) {
        // Whitespace-only strings fail even when equal, so "  " and "  " give false.
        return !StringUtils.isBlank(a) && !StringUtils.isBlank(b) && a.equals(b);
    }

    protected int findCountryIndex() {
        String num = null;
        if (null != num) {
            return countryKeys.indexOf(num);
        } else {
            return -1;
        }
    }

    /**
     * Re-enables the next button and restores its label; in the activity's create-wallet mode the
     * label is a fixed English text rather than the resource string. Does nothing until
     * onCreateView has set the button.
     */
    public static void resetNextButton() {
        if (nextButton != null) {
            nextButton.setEnabled(true);
            if (NewRegisterActivity.isCreateWallet == true) {
                nextButton.setText("Create Wallet");
            } else {
                nextButton.setText(submitText);
            }
        }
    }

    protected NewRegisterTask startRandomSimTask(String tag, String uniqueCC, String uniquePhoneNum) {
        NewRegisterTask task = new NewRegisterTask(this, tag, uniqueCC, uniquePhoneNum);
        // The static create-wallet mode is set before execution so it is in place when the task
        // starts; the task is returned so callers can wait on it.
        NewRegisterTask.setCreateWalletMode(createWalletMode);
        task.executeSafely(new String[0]);
        return task;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10002: a keystore file the user picked is read, parsed as a wallet and sent to the
        // verifying dialog under request 3001.
        if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        String fileStr = readKeystoreFile(uri);
                        // An empty file falls through to the error dialog, as do read and JSON
                        // errors through the catch blocks; any non-empty file ends at the return
                        // below, so a null parse shows no dialog.
                        if (!TextUtils.isEmpty(fileStr)) {
                            Log.d(TAG, "fileStr: " + fileStr.length() + " chars");
                            Gson gson = new Gson();
                            EthereumWallet wallet = gson.fromJson(fileStr, EthereumWallet.class);
                            if (wallet != null) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), VerifyingWalletDialog.class);
                                intent.putExtra("keystore_content_key", fileStr);
                                startActivityForResult(intent, 3001);
                            }
                            return;
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String title = getResources().getString(StringResourceIds.Error_Error);
                    String message = getResources().getString(StringResourceIds.Text_Error_Wrong_Keystore_File_Selected);
                    OkDialog dialog = new OkDialog(getActivity(), title, message);
                    dialog.show();
                }
            }
        } else if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing result extra reads as 400, the wrong-password case; codes other than
                // 200 and 400 show nothing.
                int walletResultCode = data.getIntExtra("resultCode", 400);
                String keystoreContent = data.getStringExtra("keystore_content_key");
                if (walletResultCode == 200) {
                    String url = getString(StringResourceIds.query_wallet_id_status_url);
                    Gson gson = new Gson();
                    EthereumWallet wallet = gson.fromJson(keystoreContent, EthereumWallet.class);
                    // The keystore text is parsed again from the returned extra and its display
                    // wallet is checked against the status URL; the callback receives the wallet
                    // and the raw text.
                    WalletVerifyTask verifyTask = new WalletVerifyTask(getActivity(), url, wallet.getDisplayWallet(), new WalletQueryCallback(this, wallet, keystoreContent));
                    verifyTask.executeSafely(new String[0]);

                } else if (walletResultCode == 400) {
                    String title = getString(StringResourceIds.Error_Error);
                    String message = getString(StringResourceIds.Text_Password_Incorrect);
                    new OkDialog(getActivity(), title, message).show();
                }
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 1001: the returned wallet id fills the document field without a format check and
            // enables the next button.
            String walletID = data.getStringExtra("Intent_key_walletID");
            documentNumberField.setText(walletID);
            nextButton.setEnabled(true);
        } else if (resultCode == Activity.RESULT_OK) {
            String walletID = data.getStringExtra("INTENT_KEY_WALLET_ID");
            if (walletID != null && isValidWalletId(walletID)) {
                documentNumberField.setText(walletID);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The two switch buttons toggle between the phone layout and the create-wallet layout.
        if (view == showCreateWalletButton) {
            phoneLayout.setVisibility(View.GONE);
            createWalletLayout.setVisibility(View.VISIBLE);
        } else if (view == alreadyWalletButton) {
            phoneLayout.setVisibility(View.VISIBLE);
            createWalletLayout.setVisibility(View.GONE);
        } else if (view == eulaView || view == secondaryTextView) {
            MainActivity.showEula(getActivity());
        } else if (!(view == agreeCheckBox || view == agreeToggle) && view == createWalletButton) {
            String password = passwordField.getText().toString();
            String confirmPassword = reenterPasswordField.getText().toString();

            // Both passwords must be non-empty and equal; a blank or mismatched pair shows the
            // invalid-password dialog.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || !(password.equals(confirmPassword))) {
                MessageDialog dialog =
                        new MessageDialog(getActivity(),
                                getActivity().getResources().getString(StringResourceIds.Error_Error),
                                getActivity().getResources().getString(StringResourceIds.Text_Registration_Password_Invalid));
                dialog.show();
            } else {
                String phoneNumber = phoneNumberField.getText().toString();
                // A number shorter than the minimum ends the click with no message.
                if (phoneNumber != null && phoneNumber.length() >= minPhoneNumberSize) {
                    char countryCode = phoneNumber.charAt(0);
                    String countryCodeStr = String.valueOf(countryCode);
                    // Same split as in the random-sim submit: 123456789 gives code 1 and number
                    // 2345678.
                    String phoneNumber2 = phoneNumber.substring(1, phoneNumber.length() - 1);

                    NewRegisterActivity activity = (NewRegisterActivity) getActivity();
                    Bundle bundle = new Bundle();
                    bundle.putString("Create_wallet_password", password);
                    bundle.putString("fake_phone_number", phoneNumber2);
                    bundle.putString("fake_country_code", countryCodeStr);
                    createdPassword = password;
                    // The password and the derived number travel to the next step in the bundle,
                    // and the static createdPassword also keeps the password.
                    activity.showRegisterFourWithArgs(bundle, true);
                }
            }
        }
    }
}
