/*
 * Registration task for wallet creation. Its buildAuthHeader step stores the entered phone
 * details, marks registration as in progress and calls sendRestart. It then posts
 * RegisterWalletRunnable to the UI thread, which starts contact registration.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask;

public class RegisterWalletTask extends RegisterTask {
    final WalletCreationFragment fragment;

    //----------------------------------------------------------------------------------------------------------------

    public RegisterWalletTask(final WalletCreationFragment fragment, final String voucherCode, final String countryCode, final String phoneNumber) {
        super(fragment.getActivity(), voucherCode, countryCode, phoneNumber);
        this.fragment = fragment;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    protected void buildAuthHeader() {
        // NewRegisterActivity.phoneNumber receives the voucher code, not the phone number field.
        NewRegisterActivity.phoneNumber = this.voucherCode;
        try {
            // Both values are parsed before either one is saved, so if either is not a number
            // neither setting is written. For example, an empty country code leaves both settings
            // unchanged.
            final long userExt = Long.valueOf(this.phoneNumber);
            final int countryCode = Integer.valueOf(this.countryCode);
            UserSettingsStore.setLong(SettingKey.UserExt, userExt);
            UserSettingsStore.setInt(SettingKey.CountryCode, countryCode);
        } catch (NumberFormatException ignore) {
        }

        {

            UserSettingsStore.setBoolean(SettingKey.RegisterInProgress, true);

            final NewRegisterActivity newRegisterActivity = (NewRegisterActivity) fragment.getActivity();
            NewRegisterActivity.sendRestart();
            // RegisterWalletRunnable reads UserExt and CountryCode back from settings, so after a
            // parse failure it uses whatever values were stored earlier.
            fragment.getActivity().runOnUiThread(new RegisterWalletRunnable(this));
            return;
        }
    }

}
