/*
 * Handler that builds a mini thumbnail for the video at the message's path and scales it to 220 by
 * 220 without filtering. It then shows the thumbnail in the activity's video preview, tagged with
 * the path.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

class VideoThumbnailHandler extends Handler {
    final MessagesActivity owner;

    VideoThumbnailHandler(MessagesActivity activity, Looper backgthread) {
        super(backgthread);
        this.owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String videoUrl = msg.getData().getString("path");
        // A null bitmap here would make the scaling below throw, so it is skipped.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return;
        }
        MessagesActivity.videoPreview.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 220, 220, false));
        // When no thumbnail can be made, the preview keeps its earlier image, visibility and tag.
        MessagesActivity.videoPreview.setVisibility(View.VISIBLE);
        MessagesActivity.videoPreview.setTag(videoUrl);
    }
}
