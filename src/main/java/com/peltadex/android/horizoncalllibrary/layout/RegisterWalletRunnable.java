/*
 * Reads the stored country code and user extension and starts a RegisterContactsTask with them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class RegisterWalletRunnable
implements Runnable {
    final RegisterWalletTask task;

    // ----------------------------------------------------------------------------------------------------------------

    RegisterWalletRunnable(final RegisterWalletTask task) {
        this.task = task;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void run() {
        final int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
        final long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
        // The voucher argument joins both values as text, e.g. country code 1 and extension
        // 5550100 give "15550100". The country code and extension are also passed separately.
        new RegisterContactsTask(this.task.fragment, String.valueOf(countryCode) + String.valueOf(userExt), String.valueOf(countryCode), String.valueOf(userExt)).executeSafely(new String[0]);
    }
}
