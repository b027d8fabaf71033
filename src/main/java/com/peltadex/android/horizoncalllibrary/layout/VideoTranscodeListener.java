/*
 * Transcoder callbacks for one video send. Progress drives the activity's progress dialog. Success
 * logs the timing and compressed size, then sends the compressed file. Failure sends the file at
 * the source path instead, and cancel only closes the dialog. The dialog is dismissed before any
 * send.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.SystemClock;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;

class VideoTranscodeListener implements net.ypresto.androidtranscoder.MediaTranscoder.Listener {
    final MessagesActivity owner;
    final long startTime;
    final File file;
    final String path;

    VideoTranscodeListener(MessagesActivity activity, long start, File dest, String path) {
        this.owner = activity;
        // Uptime in milliseconds at the start of the transcode, compared with
        // SystemClock.uptimeMillis when it completes.
        startTime = start;
        this.file = dest;
        this.path = path;
    }

    @Override
    public void onTranscodeCompleted() {
        // transcoding completed
        long endTime = SystemClock.uptimeMillis();
        Session.logError(MessagesActivity.logTag, "transcoding took " + (endTime - startTime) + "ms");
        // Example: 3,500,000 bytes / 1024 gives 3417 KB by integer division.
        Session.logError(MessagesActivity.logTag, "Compressed file size: " + file.length() / 1024 + " KB");
        owner.progressDialog.dismiss();
        owner.sendVideo(file, path);
    }

    @Override
    public void onTranscodeProgress(double progress) {
        // transcode progress; a negative value means the progress is unknown
        if (null != owner.progressDialog) {
            if (progress < 0) {
                owner.progressDialog.progressBar.setIndeterminate(true);
            } else {
                owner.progressDialog.progressBar.setIndeterminate(false);
                // Progress is taken as 0 to 1 and mapped to a scale of 1000, so 0.4567 becomes
                // 457.
                owner.progressDialog.progressBar.setProgress((int) Math.round(progress * 1000));
            }
        }
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        // transcoding failed, the original file is sent instead
        owner.progressDialog.dismiss();
        Session.logError(MessagesActivity.logTag, "Failed to transcode video. " + exception);
        owner.sendVideo(new File(path), path);
    }

    @Override
    public void onTranscodeCanceled() {
        owner.progressDialog.dismiss();
    }
}
