/*
 * Finishes an id lookup for the open conversation. Each returned number marks itself and
 * MessagesActivity.currentNumber as app users or not, and the outcome tells the activity whether
 * to apply the secure state. Results enter through onPostExecute, which hands them to
 * applyNumbers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.RotateAnimation;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.IdLookupTask;
import com.peltadex.android.horizoncalllibrary.CallSession;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

public class LookupNumbersTask extends IdLookupTask {
    final MessagesActivity activity;
    protected float fromDegrees;
    protected float toDegrees;
    protected long durationMillis;
    protected RotateAnimation spinAnimation;

    public LookupNumbersTask(MessagesActivity activity, Long... ids) {
        super(ids);
        this.activity = activity;
        this.fromDegrees = 0.0f;
        this.toDegrees = 1800.0f;
        this.durationMillis = 3000L;
        // Pivot type 1 (Animation.RELATIVE_TO_SELF) at 0.5 spins about the view's centre: 1800
        // degrees over 3000 ms is five turns per cycle, repeated without end (-1).
        this.spinAnimation = new RotateAnimation(this.fromDegrees, this.toDegrees, 1, 0.5f, 1, 0.5f);
        this.spinAnimation.setDuration(this.durationMillis);
        this.spinAnimation.setRepeatCount(-1);
    }

    protected void applyNumbers(long[] added) {
        // The base post-execute work runs first on the same results.
        super.onPostExecute(added);
        String userId = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
        // parseLong is outside the try, so a user id that does not parse throws from here.
        Long contactId = Long.parseLong(Session.getUserIdByNumber(MessagesActivity.currentNumber));
        String contactIdStr = String.valueOf(contactId);

        try {

            String number = String.valueOf(Session.getPhoneNumber(contactId));
            number = CallSignaling.callState.toInternationalNumber(number);
            if (number != null) {
                if (number.startsWith("00")) {
                    number = number.replaceFirst("00", "");
                }
            }

        } catch (NumberFormatException nfe) {

        }

        boolean matched = false;

        // Null results leave matched false. A positive entry marks "+" plus the value and
        // currentNumber as app users with status 1, and shows their stored dates. Any other entry
        // sets status 0 on whichever of those two are already app users. So the last entry that
        // touches currentNumber decides its status, while matched is true if any entry was
        // positive: {15551234, 0} ends with currentNumber at 0 and matched true.
        if (added != null) {

            for (int i = 0; i < added.length; i++) {

                String originalNumber = MessagesActivity.currentNumber;
                String num = "+" + String.valueOf(added[i]);
                if (added[i] > 0) {
                    Session.addNumberToAppUsers(num);
                    Session.updateUserStatus(num, 1);
                    String[] a = new String[1];
                    a[0] = num;
                    MessagesActivity.showStoredDate(a);

                    Session.addNumberToAppUsers(originalNumber);
                    Session.updateUserStatus(originalNumber, 1);
                    String[] b = new String[1];
                    b[0] = originalNumber;
                    MessagesActivity.showStoredDate(b);
                    matched = true;
                } else {
                    if (Session.isAppUser(num)) {
                        Session.updateUserStatus(num, 0);
                    }
                    if (Session.isAppUser(originalNumber)) {
                        Session.updateUserStatus(originalNumber, 0);
                    }

                }

            }
        }
        MessagesActivity.applySecureState(matched);
    }

    @Override
    protected void onPostExecute(long[] added) {
        this.applyNumbers(added);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
