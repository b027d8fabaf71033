/*
 * Handler that shows a typing label in the contact name view and schedules an update message five
 * seconds later. Each new message cancels the pending task and schedules a fresh one, so repeated
 * messages keep delaying the update.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class DelayedRefreshHandler extends Handler {
    private ScheduledFuture<?> pendingTask;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    DelayedRefreshHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        if (MessagesActivity.contactNameView != null) {
            MessagesActivity.contactNameView.setText(Strings.typingText + " ...");
        }

        if (pendingTask != null) {
            // Passing true interrupts the task if it has already started.
            pendingTask.cancel(true);
        }

        pendingTask = null;
        // Each message schedules its wait on the handler's single shared executor.
        pendingTask = scheduler.schedule(new RefreshMessageTask(this), 5000, TimeUnit.MILLISECONDS);
    }
}
