/*
 * Click listener for a sticker set tab. It records the set's name as the activity's current
 * selection, then asks the activity to show that set in the given container.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.stickers.StickerSet;

class ContactSelectClickListener implements View.OnClickListener {
    final MessagesActivity owner;
    final String contactName;
    final StickerSet contact;
    final LinearLayout container;

    ContactSelectClickListener(MessagesActivity activity, String name, StickerSet contact, LinearLayout container) {
        this.owner = activity;
        this.contactName = name;
        this.contact = contact;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The name is stored before the selection call runs.
        owner.currentStickerSet = contactName;
        owner.selectStickerSet(contactName, contact, container);
    }
}
