/*
 * Runs a StickerReadOneRequest for a URL while driving a given ProgressBar. The bar is shown
 * before the request starts and hidden after the parent has handled the Integer result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.stickers.StickerReadOneRequest;

public class ProgressTask extends StickerReadOneRequest {

	final MessageCursorAdapter outer;
	protected ProgressBar progressBar;

	public ProgressTask(MessageCursorAdapter _outer, Activity _activity, String _url, ProgressBar _progressBar, boolean _hiddenStickers) {
		super(_activity, _url, _hiddenStickers);
		this.outer = _outer;
		this.progressBar = _progressBar;
	}

	@Override
	protected void showResult(Integer result) {
        super.showResult(result);
        progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The untyped result is cast to Integer, so the request's background work must return an
		// Integer or null.
		showResult((Integer)result);
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }
}
