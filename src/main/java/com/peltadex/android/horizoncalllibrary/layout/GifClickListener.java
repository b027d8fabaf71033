/*
 * Click listener attached to each gif cell that sends the gif's tag through
 * MessagesActivity.sendGiphy.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.GifView;

class GifClickListener implements View.OnClickListener {
    final GifImageAdapter adapter;
    final GifView view;

    GifClickListener(GifImageAdapter adapter, GifView view) {
        this.adapter=adapter;
        this.view = view;
    }
    
    @Override
    public void onClick(View v) {
    	// Only send gifs that carry a tag.
    	if(view.getTag() != null && !view.getTag().equals(""))
    	{
    		// getTag() returns an Object, so it is turned into a String before sending.
    		MessagesActivity.sendGiphy(String.valueOf(view.getTag()));
    	}
    }

}
