/*
 * Click listener for one advert list row that holds the advert details captured when it was built.
 * On a tap it asks the adapter's host to stop voicemail first, and only when stopVoicemail returns
 * false does it forward the stored position, id, kind, rating, category, adult flag, link, size
 * and titles to dispatchAdvertClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class PlayClickListener implements View.OnClickListener {

    final AdvertListAdapter adapter;
    final String link;
    final int position;
    final long advertId;
    final int widthPx;
    final int heightPx;
    final byte kind;
    final String title;
    final String subtitle;
    final int ratingId;
    final int categoryId;
    final boolean isAdult;

    /**
     * The constructor order differs from the field order: kind, ratingId, categoryId and isAdult
     * come before the pixel size and the titles, so callers must follow this signature.
     */
    PlayClickListener(final AdvertListAdapter advertListAdapter,
            final String link, final int position, final long advertId,
            final byte kind, final int ratingId, final int categoryId,
            final boolean isAdult, final int widthPx, final int heightPx,
            final String title, final String subtitle) {
        this.adapter = advertListAdapter;
        this.link = link;
        this.position = position;
        this.advertId = advertId;
        this.kind = kind;
        this.ratingId = ratingId;
        this.categoryId = categoryId;
        this.isAdult = isAdult;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public void onClick(final View view) {
        // A tap while a voicemail plays only stops it, as in AdvertListAdapter.playIfAllowed.
        if (!this.adapter.host.stopVoicemail()) {
            MediaStorage.getInboxDir(false);
            final String mediaPath = this.link;
            // The dispatch order differs again, with link placed after isAdult, whereas the
            // constructor takes it second.
            this.adapter.dispatchAdvertClick(this.position, this.advertId,
                    this.kind, this.ratingId, this.categoryId, this.isAdult,
                    this.link, this.widthPx, this.heightPx, this.title,
                    this.subtitle);
        }
    }
}
