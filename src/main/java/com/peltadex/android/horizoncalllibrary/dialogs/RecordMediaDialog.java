/*
 * Records a short custom progress-media clip from a settings screen and saves it as the chosen
 * setting. A GreetingState field drives the flow. The first tap on record starts a three-second
 * countdown on the button. Recording then runs until a second tap or a ten-second timer ends it.
 * finishRecording moves the file into the inbox directory, stores its path and closes the dialog.
 * The countdown and the blinking status label are chains of one-second fade animations that
 * restart from their own end callbacks.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RecordMediaDialog extends ConfirmCancelDialog {
    protected Button recordButton;

    /**
     * Fragment that opened this dialog and is notified of the outcome.
     */
    final SettingsFragment fragment;

    /**
     * Current stage of the recording; consulted when the back button is
     * pressed.
     */
    GreetingState state;

    static final String TAG = RecordMediaDialog.class.getName();

    /**
     * Constructor.
     *
     * @param fragment
     *            parent fragment
     * @param title
     *            label prompt
     * @param message
     *            action prompt
     */
    public RecordMediaDialog(Fragment fragment, String title, String message) {
        // The cast throws ClassCastException if the fragment is not a SettingsFragment.
        super(fragment.getActivity(), title, message);
        this.fragment = (SettingsFragment) fragment;

        state = GreetingState.PreRecord;
        // Android only honours requestWindowFeature before the dialog's content is set, which is
        // why it is called in the constructor.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

        // finishRecording later expects the finished clip at the outbox directory plus
        // getFileName().
        recorder = new VoicemailRecorder(-1, "progress_media.spx");

    }

    private final VoicemailRecorder recorder;

    /**
     * Counts down on the button, one second per step, and then starts recording. For
     * remainingSeconds 3 the button shows 3, 2 and 1, and each number fades out over 1000 ms. The
     * end callback of each fade calls this method again with one less. The call with 0 switches
     * the state and starts the recorder.
     */
    final void runCountdown(final Button button, final int remainingSeconds) {
        if (remainingSeconds == 0) {
            state = GreetingState.Recording;
            button.setText(Strings.stopRecordingText);
            statusView.setText(Strings.recordingText);
            recorder.executeSafely(new String[0]);
            // The timer fires on a background thread, so the stop is posted to the button's UI
            // thread. It only acts if the state is still Recording. A manual stop has already set
            // Confirming, so in that case the timer does nothing.
            Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    recordButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == GreetingState.Recording) {
                                finishRecording(fragment);
                            }
                        }
                    });
                }
            }, 10, TimeUnit.SECONDS);

            showLabel(statusView);
        } else {
            button.setText(remainingSeconds + "");

            // Make text disappear after 1sec.
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    runCountdown(button, remainingSeconds - 1);
                }
            });
            button.startAnimation(animation);
        }
    }

    /**
     * While recording, the label fades out over one second and this method calls itself when the
     * fade ends, which makes the label blink. Once the state changes, the next call sets the
     * record prompt text and the chain stops.
     */
    private void showLabel(final TextView view) {
        if (state != GreetingState.Recording) {
            view.setText(Strings.recordPromptText);
        } else {
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    showLabel(view);
                }
            });
            view.startAnimation(animation);
        }

    }

    /**
     * Creates the dialog view and wires up the record button.
     */
    @Override
    protected View createView() {
        final View superView = super.createView();

        if (superView != null) {
            recordButton = superView.findViewById(ViewIds.buttonRecord);
            recordButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // clean up previously-recorded progress media files:
                    final File[] oldRecordings = new File(MediaStorage.getOutboxDir()).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(final File directory, final String fileName) {
                            return (fileName.matches("progress_media_.*\\.spx"));
                        }
                    });
                    if (oldRecordings != null) {
                        for (final File file : oldRecordings) {
                            if (!file.delete()) {
                                Session.logError(TAG, "Cannot remove " + file);
                            }
                        }
                    }
                    // Every tap disables the inherited clearButton and then lets finishRecording
                    // act on the current state.
                    clearButton.setEnabled(false);
                    finishRecording(fragment);
                }

            });
        }
        return superView;
    }

    /**
     * Starts the countdown, or stops the recording and moves it into the
     * inbox directory.
     */
    public void finishRecording(Fragment fragment) {
        // In PreRecord a call starts the countdown. In Confirming nothing happens, so any call
        // after a stop is ignored.
        if (state == GreetingState.PreRecord) {
            runCountdown(recordButton, 3);
        } else if (state == GreetingState.Recording) {
            // The state changes first so the pending ten-second timer sees Confirming and does not
            // stop the recording a second time.
            state = GreetingState.Confirming;
            // stop audio recording here
            recorder.stopRecording();
            recordButton.setText(Strings.savingText);
            statusView.setText(Strings.savingText);
            try {
                // Pauses the calling thread for one second before the file is moved. An interrupt
                // ends the pause early and restores the interrupt flag.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            File destDir = new File(MediaStorage.getOutboxDir());
            destDir.mkdirs();
            if (!destDir.exists()) {
                try {
                    destDir.createNewFile();
                } catch (final IOException e) {
                }
            }
            destDir = new File(MediaStorage.getInboxDir(false));
            destDir.mkdirs();
            if (!destDir.exists()) {
                try {
                    destDir.createNewFile();
                } catch (final IOException e) {
                }
            }

            // The concatenation assumes getInboxDir returns a path ending in a separator. Any
            // earlier clip at this fixed path is deleted first, because File.renameTo onto an
            // existing file can fail on some platforms.
            final String recentPath = MediaStorage.getInboxDir(false) + "progress_media.spx";
            final File recent = new File(recentPath);
            final File newRecording = new File(MediaStorage.getOutboxDir() + recorder.getFileName());
            if (recent.exists()) {
                recent.delete();
            }
            if (!newRecording.renameTo(recent)) {
                Session.logError(TAG, "Failed to move " + newRecording.getAbsolutePath() + " to "
                        + recent.getAbsolutePath());
            }
            // Records the inbox path as the chosen progress media and refreshes the settings
            // status. onBackPressed then takes its Confirming branch to close the dialog.
            UserSettingsStore.setString(SettingKey.ChosenCustomProgressMedia, recentPath);
            SettingsFragment.updateStatus();
            onBackPressed();
        }
    }

    @Override
    public void onCancel() {

        // Cancelling clears the progress-media choice on the settings screen instead of recording
        // one.
        fragment.uncheckProgressMedia();
        dialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_cancel_mp3_record;
    }

    @Override
    public boolean onBackPressed() {
        // After a save, the dialog is cancelled only if the activity still exists and is not
        // finishing, and it is then marked non-cancelable. In any other state, back calls pickMp3
        // and dismisses the dialog. The method always returns true, so the key is consumed.
        if (state == GreetingState.Confirming) {
            if (activityRef.get() != null && !activityRef.get().isFinishing() && dialog != null) {
                dialog.cancel();
            }
            cancelable = false;
        } else {
            fragment.pickMp3();
            dialog.dismiss();
        }

        return true;
    }
}
