/*
 * Forwards a click on the registration fragment's country row to that fragment, which opens the
 * country picker screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CountryPickerClickListener implements View.OnClickListener {
    final RegisterPhoneFragment owner;

    CountryPickerClickListener(RegisterPhoneFragment registerPhoneFragment) {
        owner = registerPhoneFragment;
    }

    @Override
    public void onClick(View button) {
        owner.openCountryPicker();
    }
}
