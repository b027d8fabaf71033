/*
 * Runs as a dialog-styled activity that creates a wallet through a bundled web page. onCreate
 * shows the title and message passed as extras. onResume loads the local page only when a password
 * extra is present, and attaches a web client that holds that password. generateWallet turns the
 * password into a JavaScript call, and WalletResponseCallback receives the result.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import org.json.JSONObject;

public class CreateWalletDialog extends Activity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView messageView;

    /**
     * The override does not call super, so the back key never closes this screen while the wallet
     * is being made.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_create_wallet_dialog);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        webView = (WebView) findViewById(ViewIds.webView);

        titleView = (TextView) findViewById(ViewIds.title);
        messageView = (TextView) findViewById(ViewIds.message);

        String title = getIntent().getStringExtra("INTENT_KEY_DIALOG_TITLE");
        String message = getIntent().getStringExtra("INTENT_KEY_DIALOG_MESSAGE");
        // A missing extra leaves the layout's own text in place.
        if(title != null) titleView.setText(title);
        if(message != null) messageView.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String password =  getIntent().getStringExtra("INTENT_KEY_PASSWORD");
        // This runs on every resume, so the page reloads each time the activity returns to the
        // foreground while the extra is set.
        if( password != null ) {
            webView.loadUrl("file:///android_asset/Ethereum/index.html");
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.setWebViewClient(new WalletWebViewClient(this, password));
        }
    } 
    
    /**
     * For a password of ab"c the script becomes generateKey("ab\"c");
     */
    final void generateWallet( final String password ) {
        // quote the password as a JavaScript string literal so it cannot break out of the call
        final String javaScript = "generateKey(" + JSONObject.quote(password) + ");";
        // evaluateJavascript exists only from API 19 (KitKat), so older systems get an alert
        // instead and no wallet is generated. The neutral button's handler needs no code because
        // the alert closes itself when a button is tapped.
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
            webView.evaluateJavascript(javaScript, new WalletResponseCallback( this ));
        }
    }
}
