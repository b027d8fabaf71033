package com.peltadex.android.horizoncalllibrary.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.layout.CreateNewWalletActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The wallet page's answer goes back to the screen that opened the wallet dialog: a made keystore
 * gives its "0x" wallet id and the keystore text, and a recovery that gives nothing back is
 * reported as a wrong password (400). The wallet screen keeps a made keystore in the app's own files.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletDialogsTest {

    private static final String KEYSTORE =
            "{\"address\":\"52908400098527886e0f7030069857d2e4169ee7\",\"id\":\"e13b2\",\"version\":3}";

    @Test
    public void createdKeystoreReturnsWalletId() {
        Intent start = new Intent().putExtra("INTENT_KEY_DIALOG_TITLE", "Notice");
        CreateWalletDialog dialog = Robolectric.buildActivity(CreateWalletDialog.class, start).create().get();

        // evaluateJavascript hands a returned string over JSON-quoted.
        new WalletResponseCallback(dialog).onReceiveValue(org.json.JSONObject.quote(KEYSTORE));

        ShadowActivity shadow = shadowOf(dialog);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("0x52908400098527886e0f7030069857d2e4169ee7",
                shadow.getResultIntent().getStringExtra("INTENT_KEY_WALLET_ID"));
        assertEquals(KEYSTORE, shadow.getResultIntent().getStringExtra("INTETN_KEY_KEYSTORE"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void failedRecoveryReportsWrongPassword() {
        Intent start = new Intent().putExtra("keystore_content_key", KEYSTORE);
        VerifyingWalletDialog dialog = Robolectric.buildActivity(VerifyingWalletDialog.class, start).create().get();

        new VerifyingResponseCallback(dialog).onReceiveValue("null");

        ShadowActivity shadow = shadowOf(dialog);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(400, shadow.getResultIntent().getIntExtra("resultCode", 0));
        assertEquals(KEYSTORE, shadow.getResultIntent().getStringExtra("keystore_content_key"));
    }

    @Test
    public void theWalletScreenKeepsAMadeKeystoreInTheAppsOwnFiles() throws Exception {
        CreateNewWalletActivity screen = Robolectric.buildActivity(CreateNewWalletActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etPassword)).setText("secret");
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("secret");
        screen.findViewById(R.id.btGenerateKeystore).performClick();
        // the wallet dialog's answer, as createdKeystoreReturnsWalletId gets it
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("INTENT_KEY_WALLET_ID", "0x52908400098527886e0f7030069857d2e4169ee7").putExtra("INTETN_KEY_KEYSTORE", KEYSTORE));

        assertEquals(KEYSTORE, new String(Files.readAllBytes(new File(screen.getFilesDir(), "Keystore").toPath()), "UTF-8"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Keystore").exists());
    }
}
