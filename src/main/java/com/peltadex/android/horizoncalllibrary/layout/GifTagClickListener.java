/*
 * Sends the GIF currently shown in gifView, using its view tag turned into text with
 * String.valueOf. A null tag is therefore sent as the text "null".
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class GifTagClickListener implements View.OnClickListener
{
    GifTagClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        MessagesActivity.sendGiphy(String.valueOf(MessagesActivity.gifView.getTag()));
    }
}
