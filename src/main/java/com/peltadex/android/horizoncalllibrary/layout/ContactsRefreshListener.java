/*
 * Pull-to-refresh callback that filterContacts installs on the swipe layout. Each swipe starts a
 * new contact load.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.support.v4.widget.SwipeRefreshLayout;

final class ContactsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	@Override
    public void onRefresh() {
      ContactsFragment.startContactLoad();
    }
}
