/*
 * Runnable that ContactPhotoTask.showPhoto posts through runOnUiThread, so the ImageView is
 * changed on the UI thread. It only sets the bitmap and does not use owner.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageBitmapUpdater implements Runnable {
    private final ContactPhotoTask owner;
    private final ImageView imageView;
    private final Bitmap bitmap;

    ImageBitmapUpdater(final ContactPhotoTask owner, final ImageView imageView, final Bitmap bitmap) {
        this.owner = owner;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }
}
