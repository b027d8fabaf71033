/*
 * Each click moves the advert sort order one step along and reloads the advert list in that new
 * order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertClickListener3 implements android.view.View.OnClickListener {
    final AdvertActivity activity;

    AdvertClickListener3(AdvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // sortOrder is static, so the new order is shared by every listener and every later load.
        AdvertActivity.sortOrder = AdvertActivity.sortOrder.next();
        activity.loadAdverts(AdvertActivity.sortOrder);
    }
}
