/*
 * Forwards only the start of a finger-driven scroll on the suggestion list to the owning filter's
 * onListScrolled hook; all other scroll events are ignored.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class AbbeyContactFilterScrollListener implements OnScrollListener {
    final AbbeyContactFilter filter;

    AbbeyContactFilterScrollListener(AbbeyContactFilter owner) {
        filter = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            filter.onListScrolled();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

}
