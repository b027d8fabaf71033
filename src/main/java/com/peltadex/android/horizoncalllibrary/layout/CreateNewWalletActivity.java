/*
 * Creates a wallet for a password the user enters twice. It hands the password to
 * CreateWalletDialog with request code 100, then stores the keystore text that comes back in
 * shared preferences and in a file in the app's files directory. It also reveals the wallet ID and
 * the export controls. Export shares that file through a chooser, and the send-back menu item
 * returns the wallet ID to the calling activity. Export and send-back only have data once a
 * generation result has arrived, because keystorePath and walletId are set nowhere else.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.dialogs.CreateWalletDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateNewWalletActivity extends Activity implements View.OnClickListener {
    /**
     * The EditText field for entering a password.
     */
    private EditText passwordInput;

    /**
     * The EditText field for confirming password.
     */
    private EditText confirmPasswordInput;

    /**
     * The button for generating a wallet keystore.
     */
    private Button generateButton;

    /**
     * The text view for showing the wallet ID.
     */
    private TextView walletIdView;

    /**
     * The button for export a keystore.
     */
    private Button exportButton;

    /**
     * The text field for display wallet generation notice.
     */
    private TextView noticeView;

    /**
     * The layout that holds the export button.
     */
    private LinearLayout exportLayout;

    /**
     * The created wallet ID.
     */
    private String walletId;

    /**
     * The file path of the wallet's keystore file.
     */
    private String keystorePath;


    /**
     * setup click listeners for UI.
     */
    private void setupListeners() {
        // Both buttons route to onClick, which tells them apart by view ID.
        generateButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 must match the request code passed to startActivityForResult in onClick; cancelled
        // or unrelated results are ignored and the controls stay hidden.
        if (requestCode ==100 && resultCode == RESULT_OK) {
            String walletId = data.getStringExtra("INTENT_KEY_WALLET_ID");
            String keystore = data.getStringExtra("INTETN_KEY_KEYSTORE");

            // Nothing is shown or saved unless both extras are present, so these key strings must
            // match the ones CreateWalletDialog puts in its result.
            if (walletId != null && keystore != null) {
                walletIdView.setText(walletId);
                exportLayout.setVisibility(View.VISIBLE);
                // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, and its boolean
                // result is not checked.
                SharedPreferences sharedPreferences = getSharedPreferences("wallet_keystore_preference", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Wallet_Key_store_Preference_Key", keystore);
                editor.commit();

                // This is the only place the field is assigned, so the send-back menu item has an
                // ID to return only after a generation succeeds.
                this.walletId = walletId;
                walletIdView.setVisibility(View.VISIBLE);
                walletIdView.setText(walletId);

                //Save the keystore in the app's own storage, which other apps can't read
                File keystoreFile = new File(getFilesDir(), "Keystore");
                keystoreFile.deleteOnExit();
                FileOutputStream fos = null;
                try {
                    // The file name is fixed, so each new generation overwrites the previous
                    // keystore file.
                    fos = new FileOutputStream(keystoreFile);
                    // getBytes uses the platform default charset.
                    fos.write(keystore.getBytes());
                    fos.flush();
                    fos.close();
                    // The path is recorded only after the write and close succeed. On an
                    // IOException it keeps its earlier value, null before any success.
                    keystorePath = keystoreFile.getAbsolutePath();
                } catch (IOException ex) {
                    // A failed write is only logged; the wallet ID is still shown and the
                    // preference is already saved.
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btGenerateKeystore) {
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            // Validation needs a non-empty password equal to its confirmation; for example "abc"
            // and "abd" fail and open the dialog instead of starting generation.
            if (password == null || confirmPassword == null || password.isEmpty() || !password.equals(confirmPassword)) {
                Dialog dialog = new Dialog(this);
                dialog.setTitle("Please enter valid password");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // Cancelling the dialog is handled by WalletCancelListener with this activity.
                dialog.setOnCancelListener(new WalletCancelListener(this));
                dialog.show();
            } else {
                Intent intent = new Intent(this, CreateWalletDialog.class);
                intent.putExtra("INTENT_KEY_DIALOG_TITLE", "Notice");
                intent.putExtra("INTENT_KEY_DIALOG_MESSAGE", "Creating wallet key store, please wait...");
                intent.putExtra("INTENT_KEY_PASSWORD", password);
                startActivityForResult(intent, 100);
                // Results from any earlier generation are hidden while the new one runs.
                walletIdView.setVisibility(View.INVISIBLE);
                exportLayout.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.btExportKeystore) {
            // Relies on keystorePath having been set by onActivityResult; sharing only happens if
            // the file is actually there.
            File file = new File(keystorePath);

            if (file.exists()) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + keystorePath));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, file.getName()));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wallet);
        walletIdView = (TextView) findViewById(R.id.tvWalletID);
        confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPassword);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        generateButton = (Button) findViewById(R.id.btGenerateKeystore);
        exportButton = (Button) findViewById(R.id.btExportKeystore);
        noticeView = (TextView) findViewById(R.id.tvKeystoreNotice);
        exportLayout = (LinearLayout) findViewById(R.id.exportKeystoreLayout);
        // Both result areas start hidden; onActivityResult reveals them after a successful
        // generation.
        exportLayout.setVisibility(View.GONE);
        walletIdView.setVisibility(View.INVISIBLE);
        setupListeners();
        // The notice is built from plain and red pieces. Each piece gets its span before it is
        // appended, and SpannableStringBuilder.append keeps those spans.
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(new SpannableString("Your wallet has been generated successfully, please keep in mind that the "));
        SpannableString string = new SpannableString("key store file");
        string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.append(string);
        span.append(new SpannableString(" and the "));
        SpannableString passwordString = new SpannableString("password");
        passwordString.setSpan(new ForegroundColorSpan(Color.RED), 0, passwordString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(passwordString);
        span.append(new SpannableString(" that associated with this wallet ID should be stored safely as "));
        SpannableString note = new SpannableString("you will not able to get your wallet back if you lost the key store file.");
        note.setSpan(new ForegroundColorSpan(Color.RED), 0, note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(note);
        span.append(new SpannableString("Tap the button below  to export the key store file."));

        noticeView.setText(span);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_wallet_menu, menu);
        // Returns the superclass result after inflating, so display of the menu follows the
        // Activity default.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // With a wallet ID, the activity returns it under the same extra key with RESULT_OK.
        // Otherwise it finishes without setting a result, so the caller receives the default
        // RESULT_CANCELED.
        if (item.getItemId() == R.id.btSendBack) {
            if (walletId == null || walletId.isEmpty()) {
                finish();
            } else {
                Intent data = new Intent();
                data.putExtra("INTENT_KEY_WALLET_ID", walletId);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            finish();
        }

        // Every item is treated as handled, since each branch finishes the activity.
        return true;
    }
}
