/*
 * Click handler for the request button. It reads the request field and, when the field is not
 * empty, sends a request-sim-link request on a new single-thread executor, away from the UI
 * thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

import java.util.concurrent.Executors;

class LinkSimClickListener implements View.OnClickListener
{
	final LinkSimActivity activity;

	LinkSimClickListener(final LinkSimActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(final View v)
	{
		final String dev = LinkSimActivity.requestEdit.getText().toString();
		if (StringUtils.isNotEmpty(dev))
		{
			Executors.newSingleThreadExecutor().execute(new LinkSimRequestTask(this, dev));
		}
		// The button is disabled and the message dialog is shown even when the field was empty and
		// no request was sent.
		LinkSimActivity.requestButton.setEnabled(false);
		new MessageDialog(LinkSimActivity.instance, Strings.dialogTitle, Strings.dialogMessage).show();
	}
}
