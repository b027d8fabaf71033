/*
 * Long-click listener that deletes the advert tied to its message id through Session, then returns
 * false so the long click stays unconsumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class LongClickDeleteListener implements View.OnLongClickListener {
    final AdvertListAdapter3 owner;
    final int id;

    LongClickDeleteListener(AdvertListAdapter3 owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public boolean onLongClick(View v) {
        Session.deleteAdvertByMessageId(this.id);
        return false;
    }
}
