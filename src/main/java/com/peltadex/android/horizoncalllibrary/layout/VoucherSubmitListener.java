/*
 * Handles voucher submission: an empty code is rejected with the invalid-PIN text, and any other
 * code goes to a background top-up task chosen by a resource flag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.asynctask.TopUpTask;
import com.peltadex.android.horizoncalllibrary.asynctask.TopUpVoucherTask;

class VoucherSubmitListener implements View.OnClickListener
{
    final VoucherTopUpActivity activity;

    VoucherSubmitListener(VoucherTopUpActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // An empty code is reported through the activity's sendMessage and ends the click
            // here.
            if (StringUtils.isEmpty(VoucherTopUpActivity.voucherCodeInput.getText()
                    .toString()))
            {
                activity.sendMessage(VoucherTopUpActivity.invalidPinText);
                return;
            }
        }
        catch (NumberFormatException e)
        {
            // This path shows the same invalid-PIN text directly through the static showMessage,
            // not through sendMessage.
            VoucherTopUpActivity.showMessage(VoucherTopUpActivity.invalidPinText);
            return;
        }

        // When use_topup2 is true the code goes to TopUpTask, otherwise to TopUpVoucherTask; both
        // are built on VoucherTopUpActivity.instance and run with an empty argument array.
        if (activity.getResources().getBoolean(
                com.peltadex.android.horizoncalllibrary.BooleanIds.use_topup2))
            new TopUpTask(VoucherTopUpActivity.instance, VoucherTopUpActivity.voucherCodeInput.getText()
                    .toString()).executeSafely(new String[0]);
        else
            new TopUpVoucherTask(VoucherTopUpActivity.instance, 
                    VoucherTopUpActivity.voucherCodeInput.getText().toString()).executeSafely(new String[0]);
    }
}
