/*
 * Forwards a click on the registration fragment's next button to its submit step, which validates
 * input and starts registration.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final RegisterPhoneFragment owner;

    NextClickListener(RegisterPhoneFragment registerPhoneFragment) {
        owner = registerPhoneFragment;
    }

    @Override
    public void onClick(View button) {
        owner.submitRegistration();
    }
}
