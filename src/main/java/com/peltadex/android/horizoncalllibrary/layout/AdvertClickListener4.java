/*
 * Click handler for one advert row. It stores the advert's id, type, full-screen flag, list
 * position and URL when it is built. On each click it passes those values, with the owning
 * adapter's activity, to AdvertActivity.playVoicemail.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertClickListener4 implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final AdvertListAdapter3 owner;
    final int advertId;
    final int advertType;
    final boolean fullScreen;
    final int position;
    final String url;

    AdvertClickListener4(final AdvertListAdapter3 owner, final int advertId, final int advertType, final boolean fullScreen, final int position,
            final String url) {
        this.owner = owner;
        this.advertId = advertId;
        this.advertType = advertType;
        this.fullScreen = fullScreen;
        this.position = position;
        this.url = url;
    }

    @Override
	public void onClick(View v) {
        // Every value was fixed at construction, so each click on this row replays the same advert
        // at the same position.
        AdvertActivity.playVoicemail(this.owner.activity, this.advertId, this.advertType, this.fullScreen, this.position, this.url);
    }
}
