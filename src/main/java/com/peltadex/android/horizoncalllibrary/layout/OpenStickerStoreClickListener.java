/*
 * Click handler that, only while Session.isInitialized() returns false, opens StickerStoreActivity
 * and then calls hideBadge(19) on the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class OpenStickerStoreClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    OpenStickerStoreClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        if (!Session.isInitialized()) {
            // The intent is built from the clicked view's context but started from the static
            // MessagesActivity.instance.
            final Intent stickerStore = new Intent(v.getContext(), StickerStoreActivity.class);
            MessagesActivity.instance.startActivity(stickerStore);
            this.activity.hideBadge(19);
        }
    }
}
