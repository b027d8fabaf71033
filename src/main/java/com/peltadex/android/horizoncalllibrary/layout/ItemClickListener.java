/*
 * Forwards a row click and its fixed list position to the adapter, but only while the Session
 * reports it is not initialized; otherwise the click is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ItemClickListener implements View.OnClickListener
{
    final ContactNumberAdapter handler;
    final int position;

    ItemClickListener(ContactNumberAdapter nh, int pos)
    {
        handler = nh;
        position = pos;
    }

    @Override
    public void onClick(View view)
    {
        if (!Session.isInitialized())
            handler.handleRowClick(view, position);
    }
}
