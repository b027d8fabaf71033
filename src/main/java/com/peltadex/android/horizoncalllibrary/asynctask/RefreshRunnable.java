/*
 * Turns on a ContactsCheckerTask's swipe refresh indicator, posted to the UI thread once the
 * layout has been found.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

class RefreshRunnable implements Runnable
{
    final ContactsCheckerTask checker;


    RefreshRunnable(final ContactsCheckerTask task)
    {
        this.checker = task;
    }


    @Override
    public void run()
    {
        checker.swipeRefreshLayout.setRefreshing(true);
    }

}
