/*
 * Holder for the widgets of one conversation row. Only the owner is set here; every view field
 * starts null until assigned.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RowViewHolder{
    final ConversationsAdapter owner;

    protected FrameLayout frame;
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;
    /**
     * GroupExpandClickListener hides the thumbnail and label on expand or collapse, so both must
     * be assigned before that click.
     */
    protected ImageView thumbnail;
    protected TextView label;
    protected TextView countText;
    protected TextView messageText;
    protected TextView statusText;
    protected TextView timeText;
    protected TextView detailText;
    protected ProgressBar progressBar;
    protected TextView durationText;
    protected TextView nameText;
    protected ImageView statusIcon;
    protected TextView dateText;
    protected ImageView avatarImage;
    protected Button button1;
    protected Button button2;
    protected Button button3;
    protected Button button4;
    protected Button button5;
    protected Button button6;

    public RowViewHolder(ConversationsAdapter owner){
        this.owner = owner;
    }
}
