/*
 * Handler that takes the string stored under the key "result" in each message's data bundle and
 * shows it as a short toast in the browser fragment's activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ResultToastHandler extends Handler{

	final BrowserFragment owner;

	ResultToastHandler(final BrowserFragment owner){
		this.owner = owner;
	}
	@Override
    public void handleMessage(final Message msg)
    {
		final Bundle bundle = msg.getData();
        final String mResult = bundle.getString("result");
        Toast.makeText(owner.getActivity(),
                mResult, Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
    }
}
