/*
 * Click listener that closes the Cashu top-up activity when its back control is tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CashuBackListener implements View.OnClickListener {
	final CashuTopupActivity activity;

	CashuBackListener(final CashuTopupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		this.activity.finish();
	}
}
