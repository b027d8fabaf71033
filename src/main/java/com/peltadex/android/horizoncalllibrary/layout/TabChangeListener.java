/*
 * Routes tab selection in MainActivity. The tab tag picks an activity callback, a screen number
 * for MainActivity.selectScreen and, for recents and contacts, a list refresh. It then checks the
 * network and posts a TabIconRefreshTask one second later to restore the recents tab icon.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.widget.TabHost;

import com.peltadex.android.horizoncalllibrary.Session;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final MainActivity activity;

    TabChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    // Manage the behaviour of each tab when selected.
    @Override
    public void onTabChanged(String tabId) {

        // Call the relevant tab handlers.
        if (tabId.equalsIgnoreCase("RecentsFragmentTag")) {
            this.activity.onRecentsTabSelected();
            MainActivity.selectScreen(this.activity, 7);
            MainActivity.refreshRecents();
        } else if (tabId.equalsIgnoreCase("ConversationsFragmentTag")) {
            this.activity.onConversationsTabSelected();
            MainActivity.selectScreen(this.activity, 9);
        } else if (tabId.equalsIgnoreCase("ContactsFragmentTag")) {
            this.activity.onContactsTabSelected();
            MainActivity.selectScreen(this.activity, 8);
            MainActivity.refreshContacts();
        } else if (tabId.equalsIgnoreCase("SettingsFragmentTag")) {
            this.activity.onSettingsTabSelected();
            MainActivity.selectScreen(this.activity, 10);
        } else if (tabId.equalsIgnoreCase("BrowserFragmentTag")) {
            this.activity.onBrowserTabSelected();
            MainActivity.selectScreen(this.activity, 11);
        }

        // Handle a missing network connection.
        if (!Session.isNetworkConnected()) {
            // Runs on every tab change while offline, whichever tab was chosen.
            MainActivity.handleNoConnection();
        }

        // Slight delay to reset tab icon.
        Handler handler = new Handler();
        // Each tab change posts its own task after 1000 ms and none are cancelled, so fast
        // switching queues several.
        handler.postDelayed(new TabIconRefreshTask(this), 1000);
    }
}
