/*
 * One listener is built per sticker with its URL fixed. On click, the string is parsed as given
 * into an ACTION_VIEW intent and started from the adapter's activity, so the app that handles that
 * address opens it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the link a sticker carries in its stored JSON.
 */
class StickerLinkClickListener implements View.OnClickListener {

    final MessageCursorAdapter owner;
    final String url;

    StickerLinkClickListener(MessageCursorAdapter owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
        this.owner.activity.startActivity(intent);
    }
}
