// Stand-in for android-transcoder (net.ypresto.androidtranscoder), which no package registry
// serves. Real transcoding would outgrow all its callers, so this one copies the input unchanged
// to the output path and reports to the listener as the library does, so the callers' flow runs.
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one transcode at a time on a background thread; listener calls arrive on the main thread.
 */
public class MediaTranscoder {
    private static MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized MediaTranscoder getInstance() {
        if (instance == null) {
            instance = new MediaTranscoder();
        }
        return instance;
    }

    /**
     * Writes the video read from inFd to outPath. The descriptor is left open for its owner.
     * Cancelling the returned future ends in onTranscodeCanceled, an I/O error in
     * onTranscodeFailed.
     */
    public Future<Void> transcodeVideo(final FileDescriptor inFd, final String outPath,
            final MediaFormatStrategy outFormatStrategy, final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Exception failure = null;
                boolean cancelled = false;
                try {
                    // Unlike the library, which decodes and re-encodes tracks to the formats the
                    // strategy returns, this stub never reads outFormatStrategy.
                    InputStream in = new FileInputStream(inFd);
                    try (OutputStream out = new FileOutputStream(outPath)) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            if (Thread.currentThread().isInterrupted()) {
                                cancelled = true;
                                break;
                            }
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    failure = e;
                }
                final Exception error = failure;
                final boolean canceled = cancelled;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled) listener.onTranscodeCanceled();
                        else if (error != null) listener.onTranscodeFailed(error);
                        else {
                            // The library calls onTranscodeProgress repeatedly while it works;
                            // this stub reports progress only once, as 1.0, just before
                            // completion.
                            listener.onTranscodeProgress(1.0);
                            listener.onTranscodeCompleted();
                        }
                    }
                });
                if (failure != null) throw failure;
                return null;
            }
        });
    }

    /**
     * Transcode events, all called on the main thread.
     */
    public interface Listener {
        /**
         * @param progress from 0 to 1, or negative when unknown
         */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
