/*
 * Handler that loads the image at the message's path scaled with 220 and shows it in the
 * activity's image preview, tagged with the path. It runs on the looper it is built with and logs
 * before and after the work.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

class ImagePreviewHandler extends Handler {
    final MessagesActivity owner;

    ImagePreviewHandler(MessagesActivity activity, Looper backgthread) {
        super(backgthread);
        this.owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Session.logError(MessagesActivity.logTag, "Thread starting to set image view preview");
        // The path is read from the message bundle under the key "path".
        String imageUrl = msg.getData().getString("path");

        Bitmap bitmap = DataMessageUploader.loadScaledBitmap(imageUrl, 220);
        MessagesActivity.imagePreview.setVisibility(View.VISIBLE);
        MessagesActivity.imagePreview.setImageBitmap(bitmap);
        MessagesActivity.imagePreview.setTag(imageUrl);

        Session.logError(MessagesActivity.logTag, "Thread set image view preview");
    }
}
