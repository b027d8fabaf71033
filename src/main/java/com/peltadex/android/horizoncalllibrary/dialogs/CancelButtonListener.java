/*
 * Cancel-button listener for OutOfCreditDialog; a click calls close, which dismisses the
 * underlying dialog directly.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

class CancelButtonListener implements View.OnClickListener
{
    final OutOfCreditDialog	dialog;

    CancelButtonListener(OutOfCreditDialog dialog)
    {
	this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
	dialog.close();
    }
}
