/*
 * On any message, clicks the code fragment's static next button, as the user would.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class RegisterClickHandler extends Handler 
{
	public void handleMessage(Message msg)
    {
		RegisterCodeFragment.nextButton.performClick();
    }
}
