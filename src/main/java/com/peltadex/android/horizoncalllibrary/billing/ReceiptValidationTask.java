/*
 * Loads the validation URI built by PurchaseValidator and handles the reply. handleResponse splits
 * the text on commas, calls the validator's handleOk or handleError for an "OK" or "ERROR" status,
 * and otherwise marks the purchase pending and shows a message.
 */
package com.peltadex.android.horizoncalllibrary.billing;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.WebPageLoader;

import java.net.URI;

/**
 * The validator passed in receives the parsed reply and the final onFinished call.
 */
public class ReceiptValidationTask extends WebPageLoader {
    final PurchaseValidator validator;

    public ReceiptValidationTask(PurchaseValidator validator, final Activity activity, final URI uri) {
        super(activity, uri);
        this.validator = validator;
    }

    @Override
    protected void handleResponse(String result) {
        // An empty reply, a reply with no comma, or an unknown status each set
        // HasPendingGooglePurchases to true so the purchase stays unconfirmed.
        if (StringUtils.isNotEmpty(result)) {
            final String[] a = result.split(",");
            if (a.length > 1) {
                final String status = a[0];
                if (status.equalsIgnoreCase("OK"))
                    validator.handleOk(a);
                else if (status.equalsIgnoreCase("ERROR"))
                    validator.handleError(a);
                else {
                    UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
                    MainActivity.showMessage(activity, "Process purchase failed");
                }
            }
            else {
                UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
                MainActivity.showMessage(activity, "Invalid reply from server");
            }
        }
        else {
            UserSettingsStore.setBoolean(SettingKey.HasPendingGooglePurchases, true);
            MainActivity.showMessage(activity, "No reply from server");
        }
        // Runs after every outcome, so subclasses of the validator always get their completion
        // callback.
        validator.onFinished();
    }
}
