package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

/**
 * Grid adapter that shows gifs as square cells, built from uris or from tags. Only the tags
 * constructor lets a cell be clicked to send.
 */
public class GifImageAdapter extends BaseAdapter {

	private Context context;
	private Uri[] uris;
	private String[] tags;

	/**
	 * Initialize the Gif Image Adapter with the given context and Uri list.
	 * 
	 * @param context
	 *            The context for the adapter.
	 * @param uris
	 *            The Uris of the gifs to be loaded.
	 */
	public GifImageAdapter(Context context, Uri[] uris) {
		this.context = context;
		this.uris = uris;
	}

	/**
	 * Initialize the Gif Image Adapter with the given context and tags.
	 * 
	 * @param context
	 *            The context for the adapter.
	 * @param tags
	 *            The gif tags to be loaded.
	 */
	public GifImageAdapter(Context context, String[] tags) {
		this.context = context;
		this.tags = tags;
		this.uris = MediaStorage.getGifUris(tags);
	}

	@Override
	public int getCount() {
		// The tags constructor sets uris from MediaStorage, and tags stays null with the uris
		// constructor.
		return uris.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		GifView gifView = null;

		// We check if the View is null here and only setup layout params if it
		// is.
		// The reason for this is that we need to reuse the same view objects if
		// possible, otherwise the GifView's won't be able to release their
		// resources.
		boolean configureViews = true;
		if (view == null) {
			gifView = new GifView(context);
		} else {
			gifView = (GifView) view;
			// Don't configure the following views if the view is not null.
			configureViews = false;
		}

		if (uris[index] != null) {
			gifView.setGifImageUri(uris[index]);
		} else {
			// A missing uri shows the placeholder so that the cell is never left empty.
			gifView.setGifImageUri(MessagesActivity.gifPlaceholderUri);
		}

		if (tags != null)
		{
			gifView.setTag(tags[index]);
		}

		if (configureViews) {
			gifView.setFillWidth(true);

			float GRIDVIEW_PADDING = 16;

			// Three square cells per row.
			int size = (int) ((MainActivity.getInstance().getScreenWidth()
					- GRIDVIEW_PADDING) / 3 + 0.5f);
			gifView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}

		// A new listener is set on every bind, so a reused view always points at its current tag.
		gifView.setOnClickListener(new GifClickListener(this, gifView));

		return gifView;
	}

}
