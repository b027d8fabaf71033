/*
 * Records a quick voicemail to a temporary file as soon as the screen opens, and shows the
 * recording time. onCreate starts a VoicemailRecorder on a file name built from the current time.
 * It gives the send button a stop listener that holds the recorder and file name, and the cancel
 * button a finish listener. It then starts a one-off background update task and a ticker that runs
 * once a second. The static instance, elapsedSeconds and scheduler are shared with code outside
 * the instance. onPause stops the ticker and any live recording, and onResume restarts the ticker
 * only if onPause cleared it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QuickVoicemailActivity extends HorizonActivity {
  /**
   * Set in onCreate. openContactChooser starts the chooser through it, so it may only be called
   * after an instance has been created.
   */
  public static QuickVoicemailActivity instance;
  public static final String chooserClassName = QuickContactChooserActivity.class.getName();
  public static String chooseContactExtra = "EXTRA_CHOOSE_CONTACT";
  String tempFileName;
  protected Animation slideDownAnimation;
  protected Animation slideDownAwayAnimation;
  protected Animation slideInLeftAnimation;
  protected Animation slideInRightAnimation;
  protected Animation fadeInAnimation;
  protected Animation fadeOutAnimation;
  protected RelativeLayout recordLayout;
  protected Button sendButton;
  protected Button cancelButton;
  protected TextView recordingTimeView;
  /**
   * Bound to the main looper, so messages it receives are handled on the UI thread, where views
   * may be changed.
   */
  protected static final Handler uiHandler = new VoicemailTimerHandler(Looper.getMainLooper());
  protected boolean chooseContactEnabled = true;
  VoicemailRecorder recorder;
  
  /**
   * Reset to 0 in each onCreate, so a new screen starts counting from zero. Because it is static,
   * its value is shared across instances and read by fadeOutSendButton.
   */
  static int elapsedSeconds;

  {
    // Instance initializers run before any constructor body, so the type code is set before
    // onCreate.
    activityType = "H";
  }

  /**
   * The intent is built with MainActivity.instance but started from this class's instance, so both
   * must already be set. The file name travels under the "voicemailFile" extra.
   */
  public static void openContactChooser(String tempFileName) {
    Intent intent = new Intent(MainActivity.instance, QuickContactChooserActivity.class);
    Bundle extra = new Bundle();
    extra.putString("voicemailFile", tempFileName);
    intent.putExtras(extra);
    
    instance.startActivity(intent);
  }

  /**
   * Hands the recorded file and the chosen selection to PendingMessageSender. The file name goes
   * under "voicemailFile" and ForwardMessage is set to false.
   */
  final void forwardVoicemail(String selection, String tempFileName) {
    Bundle bundle = new Bundle();
    bundle.putString("voicemailFile", tempFileName);
    bundle.putBoolean("ForwardMessage", false);

    new PendingMessageSender(bundle, selection, MainActivity.instance).send();
  }

  /**
   * Fades the send button from fully opaque to fully transparent over 1000 ms. The
   * AnimationEndListener is built with this activity and is told when the fade ends.
   */
  final void fadeOutSendButton() {
    if ( elapsedSeconds >= 0 ) {
      AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
      animation.setDuration(1000L);
      animation.setAnimationListener(new AnimationEndListener(this));
      sendButton.startAnimation(animation);
    }
  }

  public TextView getRecordingTimeView() {
    return recordingTimeView;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.tempFileName = "";
    instance = this;
    elapsedSeconds = 0;
    // The scheduler is static, so a ticker left by an earlier screen is shut down before a new one
    // is scheduled below. Otherwise both would keep running side by side.
    if (scheduler != null) {
      scheduler.shutdownNow();
    }
 
    Bundle extras = getIntent().getExtras();
    // chooseContactEnabled keeps its default of true unless the intent carries the extra.
    if (null != extras)
      if (this.getIntent().hasExtra(chooseContactExtra))
      chooseContactEnabled = extras.getBoolean(chooseContactExtra);

    setContentView(LayoutResources.quick_voicemails);

    slideDownAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down);
    slideDownAwayAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down_away);
    slideInLeftAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_in_left);
    slideInRightAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_in_right);
    fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_in);
    fadeOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_out);

    recordLayout = ((RelativeLayout)findViewById(ViewIds.recordVoicemailLayout));

    // Epoch milliseconds make the name differ per start; a time of 1000 gives QUICK_TEMP_1000.spx.
    this.tempFileName = "QUICK_TEMP_" + String.valueOf(new Date().getTime()) + ".spx"; 
    
    recorder = new VoicemailRecorder(-1L, tempFileName);
    sendButton = (Button)findViewById(ViewIds.buttonSendVoicemail);
    // Recording begins here, before the buttons, time label and ticker are set up.
    recorder.executeSafely(new String[0]);
    sendButton.setOnClickListener(new VoicemailStopClickListener(this, recorder, tempFileName));
    recordingTimeView = (TextView)findViewById(ViewIds.textViewRecordingTime);
    recordingTimeView.setText(Strings.recordingLabel + ": " + "00:00");
    cancelButton = (Button)findViewById(ViewIds.buttonCancelVoicemail);
    cancelButton.setOnClickListener(new FinishClickListener4(this));

    // The update task runs once on its own background thread, separate from the ticker.
    Executors.newSingleThreadExecutor().execute(new VoicemailUpdateRunnable(this));
    // Ticks once a second to update the recording time
    scheduler = Executors.newSingleThreadScheduledExecutor();
    // The first tick comes after one second, and later ticks follow every second at a fixed rate.
    scheduler.scheduleAtFixedRate(new TimerTickRunnable(this), 1L, 1L, TimeUnit.SECONDS);
  }
  
  private static ScheduledExecutorService scheduler;

  @Override
  protected void onPause()
  {
    // Set to null after shutdown so that onResume knows it must schedule a fresh ticker.
    if (scheduler != null) {
      scheduler.shutdownNow();
      scheduler = null;
    }
    if (recorder != null)
    {
      // Stops the recorder only while it is still recording.
      if (recorder.isRecording())
      {
        recorder.stopRecording();
      }
    }
    super.onPause();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // The scheduler is null only after onPause. On the resume that follows onCreate the ticker
    // already exists, so no second one is added.
    if (scheduler == null) {
      scheduler = Executors.newSingleThreadScheduledExecutor();
      scheduler.scheduleAtFixedRate(new TimerTickRunnable(this), 1L, 1L, TimeUnit.SECONDS);
    }
  }
}
