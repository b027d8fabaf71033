/*
 * Loads a scaled bitmap for an image path in the background and shows it on an ImageButton. The
 * button's tag is captured at construction. Because list rows are recycled, the bitmap is applied
 * only if the tag still matches, ignoring case, when loading ends.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.asynctask.SafeAsyncTask;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

class ThumbnailLoadTask extends SafeAsyncTask {

	final MessageCursorAdapter outer;
	private final ImageButton button;
	private final String tag;
	private final int size;
    public ThumbnailLoadTask(MessageCursorAdapter _outer, ImageButton button, int size) {
        this.outer = _outer;
    	this.button = button;
        this.tag = button.getTag().toString();
        this.size = size;
    }

    protected Bitmap loadBitmap(String... params) {
        // Only the first parameter is read; it is the path, scaled toward the size given at
        // construction.
        final String imagePath = params[0];
        return DataMessageUploader.loadScaledBitmap(imagePath, size);
    }

    protected void showBitmap(final Bitmap bitmap) {
        if (button != null) {
            // The bitmap is also skipped when it is null, when the task was cancelled, or when it
            // equals the button's drawing cache.
            if (bitmap != null && button.getTag().toString().equalsIgnoreCase(tag) && !bitmap.equals(button.getDrawingCache())) {
            	if (!isCancelled()) {
            		if (bitmap != null) {
            			button.setScaleType(ImageView.ScaleType.CENTER);
            			button.setAdjustViewBounds(true);
            			button.setImageBitmap(bitmap);
            		}
        		}
            }
        }
    }

	@Override
	protected Object doInBackground(Object... params) {
		return loadBitmap((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}

}
