/*
 * Asks for a password and then checks a wallet keystore by running a script on a bundled web page.
 * onCreate reads the keystore JSON from an extra and closes with an error dialog when the extra is
 * missing. Pressing OK with a non-empty password stores it, swaps to the progress layout and loads
 * the page with a VerifyingWebViewClient. recoverKeystore passes the keystore and password to the
 * page's recorverKeystore function, and VerifyingResponseCallback receives the answer.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.peltadex.android.horizoncalllibrary.EthereumWallet;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import org.json.JSONObject;

public class VerifyingWalletDialog extends Activity implements View.OnClickListener {


    private LinearLayout verifyPasswordLayout;
    private LinearLayout progressViewLayout;
    private ProgressBar progressBar;
    private EditText passwordField;
    private Button cancelButton;
    private Button okButton;
    private WebView webView;

    /**
     * Holds the last password accepted by onClick; it stays null until OK is pressed with text in
     * the field.
     */
    String password;
    /**
     * String format of keystore file
     */
    String keystoreContent;
    private EthereumWallet wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_verifying_wallet_dialog);

        verifyPasswordLayout = (LinearLayout) findViewById(ViewIds.verifyPasswordLayout);
        progressViewLayout = (LinearLayout) findViewById(ViewIds.progressViewLayout);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        passwordField = findViewById(ViewIds.editTextPassword);
        cancelButton = findViewById(ViewIds.buttonCancel);
        okButton = findViewById(ViewIds.buttonOK);
        webView = (WebView) findViewById(ViewIds.webView);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The two layouts share the screen, and showProgressView and showPasswordLayout switch
        // which one is visible.
        verifyPasswordLayout.setVisibility(View.VISIBLE);
        progressViewLayout.setVisibility(View.GONE);

        keystoreContent =  getIntent().getStringExtra("keystore_content_key");
        wallet = new Gson().fromJson(keystoreContent,EthereumWallet.class);
        // Without keystore content there is nothing to verify, so an error dialog is shown and the
        // activity finishes.
        if( keystoreContent == null ) {
            new OkDialog(VerifyingWalletDialog.this, "Error" , "Please Select keystoreStr" ).show();
            finish();
        } else {
            showPasswordLayout();
        }
    }

    /**
     * Only the OK branch calls this, after the password is stored, so the web client starts with
     * the password already set.
     */
    private void loadRecoveryPage() {
        webView.loadUrl("file:///android_asset/Ethereum/index.html");
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.setWebViewClient(new VerifyingWebViewClient(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if ( view == cancelButton) {
            finish();

        } else if ( view == okButton ) {
            String password = passwordField.getText().toString();
            // An empty field keeps the password layout on screen and shows an inline error on the
            // field.
            if (password == null || TextUtils.isEmpty(password)) {
                passwordField.setError("Please enter valid password");
            } else {
                this.password = password;
                showProgressView();
                loadRecoveryPage();
            }

        }
    }

    private void showProgressView() {
        // Hides the soft keyboard before the password layout goes away, but only when the input
        // method is currently accepting text.
        InputMethodManager inputManager = ( InputMethodManager ) getSystemService(INPUT_METHOD_SERVICE);
        if ( inputManager != null ) {
            View currentFocusedView = getCurrentFocus();
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow( currentFocusedView.getWindowToken(), 0);
            }
        }
        progressViewLayout.setVisibility(View.VISIBLE);
        verifyPasswordLayout.setVisibility(View.GONE);
    }

    private void showPasswordLayout() {
        progressViewLayout.setVisibility(View.GONE);
        verifyPasswordLayout.setVisibility(View.VISIBLE);
    }
    

    /**
     * For a keystore {"a":1} and password pw, the script becomes
     * recorverKeystore("{\"a\":1}","pw"); every quote inside the keystore JSON is escaped.
     */
    final void recoverKeystore( final String keystore, final String password ) {
        // quote both arguments as JavaScript string literals so they cannot break out of the call
        final String javaScript = "recorverKeystore(" + JSONObject.quote(keystore) + "," + JSONObject.quote(password) + ");";
        // evaluateJavascript needs API 19 (KitKat), so older systems only see an alert and no
        // verification runs.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final android.app.AlertDialog.Builder mDialog = new android.app.AlertDialog.Builder(this);
            mDialog.setTitle("Unsupported System version");
            mDialog.setNeutralButton("Cancel", new android.content.DialogInterface.OnClickListener() {
                @Override public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    return;
                }
            });
            mDialog.create().show();
        } else {
            webView.evaluateJavascript(javaScript, new VerifyingResponseCallback( this ));
        }
    }

}
