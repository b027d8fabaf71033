/*
 * Device activation task bound to the wallet creation fragment. Its buildAuthHeader override
 * builds no header and instead posts ContactsPermissionRunnable to the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.asynctask.DeviceActivationTask;

public class RegisterContactsTask extends DeviceActivationTask {
    final WalletCreationFragment fragment;

    //----------------------------------------------------------------------------------------------------------------

    public RegisterContactsTask(final WalletCreationFragment fragment, final String voucherCode, final String countryCode, final String phoneNumber) {
        super(fragment.getActivity(), voucherCode, countryCode, phoneNumber);
        this.fragment = fragment;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    protected void buildAuthHeader() {
        // The fragment must still be attached at this point; if getActivity() returns null, this
        // line throws.
        fragment.getActivity().runOnUiThread(new ContactsPermissionRunnable(this));
    }
}
