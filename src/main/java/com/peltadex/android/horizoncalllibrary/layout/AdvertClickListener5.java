/*
 * Click listener for one advert row. It holds the advert's values, captured when the row was
 * bound. A null link opens an in-place dialog with every stored value. A non-null link starts the
 * advert activity with only the id, start time, height, size rank, link and description, then
 * finishes the host activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertClickListener5 implements View.OnClickListener
{
    AdvertClickListener5(AdvertListAdapter3 owner,
                         final String link,
                         final int advertId,
                         final long startTime,
                         final int categoryId,
                         final boolean isAdult,
                         final int ratingId,
                         final String title,
                         final String subtitle,
                         final String mediaUrl,
                         final int widthPx,
                         final int heightPx,
                         final int sizeRank,
                         final String tag,
                         final String description)
    {
        this.owner = owner;
        this.link = link;
        this.advertId = advertId;
        this.startTime = startTime;
        this.categoryId = categoryId;
        this.isAdult = isAdult;
        this.ratingId = ratingId;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = mediaUrl;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.sizeRank = sizeRank;
        this.tag = tag;
        this.description = description;
    }

    /**
     * The owner's activity is read at click time. It hosts the dialog or launches the new screen.
     */
    final AdvertListAdapter3 owner;
    final String link;
    final int advertId;
    final long startTime;
    final int categoryId;
    final boolean isAdult;
    final int ratingId;
    final String title;
    final String subtitle;
    /**
     * Filled from the mediaUrl constructor argument.
     */
    final String imageUrl;
    final int widthPx;
    final int heightPx;
    final int sizeRank;
    final String tag;
    final String description;

    @Override
    public void onClick(final View view)
    {
        if (link == null)
            AdvertActivity
                    .showAdvertDialog(owner.activity, advertId, startTime, categoryId, isAdult, ratingId, title, subtitle, imageUrl, widthPx, heightPx, sizeRank, tag, description);
        else
        {
            AdvertActivity.openShowAdvertActivity(owner.activity, advertId, startTime, heightPx, sizeRank, link, description);
            // Finish the host only when it exists and is not already finishing.
            if (owner.activity != null && !owner.activity.isFinishing())
                owner.activity.finish();
        }
    }
}
