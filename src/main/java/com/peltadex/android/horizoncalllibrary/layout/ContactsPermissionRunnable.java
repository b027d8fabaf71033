/*
 * Posted to the UI thread by RegisterContactsTask. It dismisses any backup snackbar, moves the
 * registration screen to its third step, shows a dialog about contact access and then requests the
 * contacts permission.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

class ContactsPermissionRunnable
implements Runnable {
    final RegisterContactsTask task;

    //----------------------------------------------------------------------------------------------------------------

    ContactsPermissionRunnable(final RegisterContactsTask task) {
        this.task = task;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public void run() {
        // The snackbar may never have been created, hence the null check.
        if (task.fragment.backupSnackbar != null) {
            task.fragment.backupSnackbar.dismiss();
        }

        // Assumes the fragment is hosted by NewRegisterActivity; any other host makes this cast
        // throw ClassCastException.
        final NewRegisterActivity newRegisterActivity = (NewRegisterActivity) task.fragment.getActivity();
        newRegisterActivity.showRegisterThree(true);

        final MessageDialog messageDialog = new MessageDialog(task.fragment.getActivity(),
                                                              task.fragment.getActivity().getResources().getString(StringResourceIds.Text_Wallet_Registration_contact_permission),
                                                              task.fragment.getActivity().getString(StringResourceIds.contacts_usage_request));
        messageDialog.show();

        // The explanatory dialog is shown first, and the permission request follows it.
        MainActivity.requestContactsPermission(newRegisterActivity);
    }
}
