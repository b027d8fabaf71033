/*
 * Shows the quick-message compose panel. onCreate loads the animations, wires the send and cancel
 * buttons to their listeners, slides the edit area down after one second, and schedules a keyboard
 * toggle for half a second later. It also prefills the text from any EXTRA_TEXT in the intent. The
 * static instance lets openQuickContacts start QuickContactChooserActivity from MainActivity's
 * context with this screen's messageText, so onCreate must have run first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class QuickMessageActivity extends HorizonActivity implements View.OnClickListener {
    public static QuickMessageActivity instance;
    /**
     * Reset to "" in onCreate; openQuickContacts sends it under the key "messageText".
     */
    protected String messageText;
    protected EditText messageEditText;
    protected RelativeLayout enterMessageLayout;
    protected LinearLayout editMessageLayout;
    protected TextView sendButton;
    protected Button cancelButton;
    protected Animation slideDownAnimation;
    protected Animation slideDownAwayAnimation;
    protected Animation slideInLeftAnimation;
    protected Animation slideInRightAnimation;
    protected Animation fadeInAnimation;
    protected Animation fadeOutAnimation;

    {
        // Instance initializer sets this screen's activityType to "G" before onCreate runs.
        activityType = "G";
    }

    /**
     * Builds a new bundle holding only messageText. QuickContactChooserActivity reads its extras
     * directly in onCreate, and this bundle keeps them non-null.
     */
    public static void openQuickContacts() {
        Intent intent = new Intent(MainActivity.instance, QuickContactChooserActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("messageText", instance.getMessageText());
        intent.putExtras(bundle);
        instance.startActivity(intent);
    }

    public String getMessageText() {
        return this.messageText;
    }

    /**
     * Attaches the slide-down Animation and starts the view's property animator after millis
     * milliseconds. animateSlideDownAway does the same with the animation that
     * QuickMessageAnimationListener watches.
     */
    protected void animateSlideDown(View view, long millis) {
        view.setAnimation(this.slideDownAnimation);
        view.animate().setStartDelay(millis).start();
    }

    protected void animateSlideDownAway(View view, long millis) {
        view.setAnimation(this.slideDownAwayAnimation);
        view.animate().setStartDelay(millis).start();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only buttonNext2 closes the screen; the send button is handled by its own listener.
        if (viewId != ViewIds.buttonSendQuickMessage && viewId == ViewIds.buttonNext2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageText = "";
        instance = this;
        setContentView(LayoutResources.quick_messages);
        this.slideDownAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down);
        this.slideDownAwayAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down_away);
        this.slideInLeftAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_in_left);
        this.slideInRightAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_in_right);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_out);
        this.enterMessageLayout = (RelativeLayout) findViewById(ViewIds.enterMessageLayout);

        // The listener is attached before any view uses this animation, so its callbacks fire on
        // the first run.
        this.slideDownAwayAnimation.setAnimationListener(new QuickMessageAnimationListener(this));
        this.messageEditText = (EditText) findViewById(ViewIds.editTextQuickMessage);
        this.sendButton = (Button) findViewById(ViewIds.buttonSendQuickMessage);
        this.sendButton.setOnClickListener(new SendMessageClickListener2(this, this));
        this.cancelButton = (Button) findViewById(ViewIds.buttonCancelQuickMessage);
        this.cancelButton.setOnClickListener(new HideKeyboardCloseListener(this, this));
        this.editMessageLayout = (LinearLayout) findViewById(ViewIds.linearLayoutEditQuickMessage);
        animateSlideDown(this.editMessageLayout, 1000);

        // ToggleKeyboardRunnable runs 500 ms later on a new single-thread scheduler, not on the
        // main thread.
        Executors.newSingleThreadScheduledExecutor().schedule(new ToggleKeyboardRunnable(this, this), 500, TimeUnit.MILLISECONDS);

        Bundle b = getIntent().getExtras();

        // Text shared in through Intent.EXTRA_TEXT prefills the message box. A missing bundle or
        // key leaves the box empty.
        if (b != null && b.containsKey(Intent.EXTRA_TEXT)) {
            String text = b.getString(Intent.EXTRA_TEXT);
            messageEditText.setText(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
