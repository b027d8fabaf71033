/*
 * Runs a message's self-destruct countdown: it captures the message list's visible row range on
 * creation, shows a progress bar on that message's row, and deletes the message once the given
 * seconds pass. Its two runnables call back into it and read its fields.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;

import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.listtask.RowViewHelper;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressBarItem;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;

import java.util.ArrayList;
import java.util.List;

public class CountdownHelper {
    final MessagesActivity activity;
    protected int messageId;
    protected String text;
    protected int startValue;
    protected int seconds;
    protected int firstVisible;
    protected int lastVisible;

    public CountdownHelper(MessagesActivity activity, int messageId, String text, int startValue, int seconds) {
        this.activity = activity;
        this.messageId = messageId;
        this.text = text;
        this.startValue = startValue;
        this.seconds = seconds;
        this.firstVisible = MessagesActivity.messageList.getFirstVisiblePosition();
        // The range is captured now and reused later by StartCountdownRunnable, even if the list
        // scrolls in between.
        this.lastVisible = MessagesActivity.messageList.getLastVisiblePosition();
    }

    public void start() {
        // Show the countdown now and delete the message once it has run out.
        new Handler().postDelayed(new StartCountdownRunnable(this), 0);
        // The delay is seconds * 1000 in int arithmetic, so 30 gives 30000 ms; new Handler() binds
        // to the calling thread's Looper, which start() therefore needs.
        new Handler().postDelayed(new EndCountdownRunnable(this), this.seconds * 1000);
    }

    public void showCountdown(int firstVisible, int lastVisible) {
        ArrayList<ViewProfile> viewProfileList = new ArrayList<ViewProfile>();
        ViewProfile profile;
        profile = new ProgressBarItem(ViewIds.progressBarCountdown, 0, this.startValue, this.seconds, this.messageId);
        viewProfileList.add(profile);
        RowViewHelper.configureRow(this.messageId, MessagesActivity.messageList, firstVisible, lastVisible, viewProfileList);
    }
}
