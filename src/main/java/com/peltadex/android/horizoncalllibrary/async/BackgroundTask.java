package com.peltadex.android.horizoncalllibrary.async;

/**
 * Type of MessagesActivity.backgroundTask, which is only ever set to null, so it has no members.
 */
public class BackgroundTask<Params, Progress, Result> {
}
