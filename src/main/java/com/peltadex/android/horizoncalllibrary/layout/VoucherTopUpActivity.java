/*
 * Lets the user redeem a voucher code against their balance. onCreate stores the views, host,
 * endpoint, port and texts in static fields, so listeners built with this activity and the static
 * handlers can read them. The handlers run on the main looper, and instance lets showMessage open
 * a dialog from static code. The extra top-up buttons are wired only when MainActivity enables
 * them. Each resume reloads the balance text and pulls focus away from the code field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

@SuppressLint("HandlerLeak")
public class VoucherTopUpActivity extends HorizonActivity {
    /**
     * Set in onCreate and not cleared here, so showMessage does nothing until the first onCreate
     * has run.
     */
    protected static VoucherTopUpActivity instance;
    protected static TextView balanceText;
    protected static EditText voucherCodeInput;
    protected static Button backButton;
    protected static Button sendVoucherButton;
    private LinearLayout dummyFocusLayout;
    protected static String topUpHost;
    protected static String topUpEndpoint;
    protected static int activationPort;
    protected static String pleaseWaitText;
    protected static String invalidPinText;

    protected Button etherTransferButton;
    protected Button gpcTopUpButton;
    private static final String logTag = VoucherTopUpActivity.class.getName();
    /**
     * These handlers are bound to the main looper, so messages sent from any thread are handled on
     * the UI thread.
     */
    public static final Handler balanceHandler = new BalanceHandler(Looper.getMainLooper());
    protected static final Handler messageHandler = new VoucherErrorHandler(Looper.getMainLooper());
    public static final Handler errorHandler = new VoucherTextHandler(Looper.getMainLooper());
    public static final Handler resultHandler = new VoucherClearHandler();

    {
        // The instance initializer runs during construction, so activityType is already set before
        // onCreate.
        activityType = "T";
    }

    public static void showMessage(String msg) {
        if (instance != null) {
            new MessageDialog(instance, "", msg).show();
        }
    }

    @SuppressWarnings("unused")
    public void BackButtonClick(View target) {
        finish();
    }

    /**
     * Passes the text as the Message's obj to messageHandler, which then handles it on the main
     * thread.
     */
    protected void sendMessage(String messageText) {
        Message toSend = new Message();
        toSend.obj = messageText;
        messageHandler.sendMessage(toSend);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.voucher_topup);
        instance = this;

        balanceText = findViewById(ViewIds.textViewCurrentBalanceAmount);
        topUpHost = getResources().getString(StringResourceIds.topup_host);
        topUpEndpoint = getResources().getString(StringResourceIds.topup_endpoint);
        pleaseWaitText = getString(StringResourceIds.Text_Please_Wait);
        invalidPinText = getResources().getString(StringResourceIds.Text_Top_Up_PIN_Invalid);

        voucherCodeInput = findViewById(ViewIds.editTextVoucherCode);
        dummyFocusLayout = findViewById(ViewIds.linearLayoutDummyFocusTopUp);

        backButton = findViewById(ViewIds.buttonBack);
        sendVoucherButton = findViewById(ViewIds.buttonSendVoucher);
        etherTransferButton = findViewById(ViewIds.buttonEtherTransfer);
        gpcTopUpButton = findViewById(ViewIds.buttonGPCTopUp);

        // With the flag off, neither extra button gets a listener and both keep their layout
        // visibility; with it on, the GPC button shows only when the UsesGlobalPhoneCredit setting
        // is true.
        if (MainActivity.extraTopUpOptionsEnabled) {
            if (UserSettingsStore.getBoolean(SettingKey.UsesGlobalPhoneCredit)) {
                gpcTopUpButton.setVisibility(View.VISIBLE);
            } else {
                gpcTopUpButton.setVisibility(View.GONE);
            }
            etherTransferButton.setOnClickListener(new SelectTopUpClickListener(this));
            gpcTopUpButton.setOnClickListener(new TopUpConfigClickListener(this));

        }

        try {
            // A non-numeric port resource is logged, and activationPort falls back to 443.
            activationPort = Integer.parseInt(getResources().getString(StringResourceIds.activation_port));
        } catch (Exception e) {
            Session.logError(logTag, "Invalid activation port number. Using default 443.", e);
            activationPort = 443;
        }
        backButton.setOnClickListener(new VoucherCloseListener(this));
        sendVoucherButton.setOnClickListener(new VoucherSubmitListener(this));
        voucherCodeInput.setOnFocusChangeListener(new VoucherFocusClearListener(this));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard using the voucher field's window token as the screen closes.
        InputMethodManager imm = (InputMethodManager)getSystemService(VoucherTopUpActivity.this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(voucherCodeInput.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance text is refreshed on every resume, so a top-up made elsewhere shows on return.
        balanceText.setText(CallSignaling.userAccount.getBalanceText());
        voucherCodeInput.clearFocus();
        // Moving focus to the dummy layout stops the voucher field from holding focus when the
        // screen appears.
        dummyFocusLayout.requestFocus();
    }
}
