/*
 * Runnable that starts the messages screen's shared task runner with an empty argument array.
 */
package com.peltadex.android.horizoncalllibrary.layout;

final class ExecuteTaskRunnable implements Runnable {
    @Override public void run() {
        MessagesActivity.taskRunner.executeSafely(new Void[0]);
    }
}
