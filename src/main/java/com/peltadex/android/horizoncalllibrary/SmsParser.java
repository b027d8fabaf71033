/*
 * Wraps one received SMS's sender and body. If the app is not yet configured, it checks the body
 * for a pairing code.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsParser {

    final SMSReceiver receiver;
    protected String sender;
    protected String body;

    public SmsParser(SMSReceiver receiver, String sender, String body) {
        this.receiver = receiver;
        // One fixed sender string is kept as given, and every other sender goes through
        // Session.normalizeNumber. A null sender throws here.
        this.sender = !sender.equals("9991767") ? Session.normalizeNumber(sender) : sender;
        this.body = body;
        // Runs from the constructor, so the pairing check happens once per parsed message, before
        // the object is returned.
        checkPairingCode();
    }

    protected void checkPairingCode() {
        if (!UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
            Matcher matcher = Pattern.compile(SMSReceiver.PROVISION_PATTERN).matcher(this.body);
            if (matcher.find()) {
                // Only the first match is used, with every occurrence of PROVISION_PREFIX removed
                // from it before it is passed on.
                MainActivity.handlePairingCode(matcher.group(0).replace(SMSReceiver.PROVISION_PREFIX, ""));
            }
        }
    }

    public String getSender() {
        return this.sender;
    }

    public String getBody() {
        return this.body;
    }
}
