/*
 * Delivers a contact photo to the open contact screen by setting a message's Bitmap obj on the
 * static ViewContactActivity.instance image view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactImageHandler extends Handler
{
    ContactImageHandler(Looper looper)
    {
        super(looper);
    }

    /**
     * Runs on the looper given to the constructor, which must be the main looper because it
     * changes a view; an obj that is not a Bitmap throws ClassCastException.
     */
    @Override
    public void handleMessage(Message message)
    {
        Bitmap bitmap = (Bitmap) message.obj;
        ViewContactActivity.instance.contactImage.setImageBitmap(bitmap);
    }
}
