/*
 * After each edit of the phone number, enables, disables or relabels the registration fragment's
 * next button from the number's length, the activity's running-task flag and whether the number
 * differs from the stored one. It does nothing in the activity's create-wallet mode.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneNumberWatcher implements TextWatcher {
    final RegisterPhoneFragment owner;

    PhoneNumberWatcher(RegisterPhoneFragment ownerRegisterPhoneFragment) {
        owner = ownerRegisterPhoneFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean phoneChanged = owner.isPhoneChanged();
        boolean taskRunning = NewRegisterActivity.isTaskRunning();
        if (!NewRegisterActivity.isCreateWallet) {
            // With a minimum of 7, a six-digit entry goes to the else branch: button disabled and
            // labelled with the enter-phone hint.
            if (editable.length() >= owner.minPhoneNumberSize) {
                if (taskRunning == false) {
                    owner.nextButton.setEnabled(true);
                    owner.nextButton.setText(owner.submitText);
                } else if (phoneChanged != false) {
                    owner.nextButton.setEnabled(false);
                } else {
                    owner.nextButton.setEnabled(true);
                    owner.nextButton.setText(owner.submitText);
                }
            } else {
                owner.nextButton.setEnabled(false);
                owner.nextButton.setText(owner.enterPhoneHint);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
