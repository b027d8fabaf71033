/*
 * Acts as the middle step of the quick-message flow. It reads the intent extras and slides its
 * recent-contacts panel in. Then it either launches the camera for a photo or video or, when a
 * file path was passed in, records that path in the extras bundle, transcoding videos first.
 * Camera replies come back through onActivityResult: for a photo it runs a media scan, a size
 * check and a rotation pass before storing the path, and for a video it stores the captured path.
 * The extras bundle is the shared state, since openContactChooser forwards it to the contact
 * chooser with every key written here, while the static instance and compressionFuture let the
 * static methods reach the current screen and the running transcode.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.EncoderFormats;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;

public class QuickContactChooserActivity extends HorizonActivity implements View.OnClickListener {
    public static QuickContactChooserActivity instance;
    static final String TAG = QuickContactChooserActivity.class.getName();
    /**
     * Holds the running transcode started by compressVideo; it is null until a video has been
     * compressed.
     */
    private static Future<Void> compressionFuture;
    /**
     * Created and shown by compressVideo; its progress bar runs from 0 to 1000.
     */
    com.peltadex.android.horizoncalllibrary.dialogs.ProgressAlertDialog progressDialog = null;
    /**
     * The intent's extras, changed in place with result keys and forwarded by openContactChooser.
     */
    protected Bundle extras;
    /**
     * Set to "" in onCreate and to a generated .jpeg name by launchImageCapture. onActivityResult
     * uses it to locate the captured photo.
     */
    protected String imageFileName;
    protected RecentContactsPopulator recentContactsPopulator;
    protected Button cancelButton;
    protected LinearLayout moreContactsLayout;
    protected Animation slideDownAnimation;
    protected Animation slideDownAwayAnimation;
    protected Animation slideInLeftAnimation;
    protected Animation slideInRightAnimation;
    protected Animation fadeInAnimation;
    protected Animation fadeOutAnimation;
    protected LinearLayout recentContactsLayout;

    {
        // Instance initializer sets this screen's activityType to "F" before onCreate runs.
        activityType = "F";
    }


    /**
     * Cancels the transcode with interruption allowed, then closes the given activity.
     * compressVideo must have started a transcode first so compressionFuture is set.
     */
    public static void cancelCompression(Activity a) {
        Session.logError(TAG,"Cancelling video compression.");
        compressionFuture.cancel(true);
        a.finish();
    }

    /**
     * Uses MainActivity.instance as the context and copies this screen's current extras, including
     * any image, video or giphy key added here, into the contact chooser's intent. instance must
     * already be set by onCreate.
     */
    public static void openContactChooser() {
        Intent contactChooser = new Intent(MainActivity.instance, QuickAllContactsChooserActivity.class);
        contactChooser.putExtras(instance.getExtras2());
        instance.startActivity(contactChooser);
    }

    /**
     * Only a positive orientation rotates, so the -1 and -2 results of getImageRotation leave the
     * bitmap as it is. For 90 the bitmap is rebuilt turned 90 degrees, so a 4000x3000 image comes
     * back 3000x4000, and it then overwrites the DCIM file as a quality-100 JPEG. A write failure
     * is logged, and the rotated bitmap is still returned.
     */
    protected Bitmap rotateImage(Bitmap imageBitmap, String filename) {
        int rotation = getImageRotation(filename);
        Session.logError("MessagesActivity", "Rotation Value: " + rotation);
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) rotation);
            imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
            String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + filename;
            try {
                FileOutputStream fileoutputstream = new FileOutputStream(imagePath);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
            } catch (Exception e) {
                Session.logError(TAG,"Saving Bitmap Error",e);
            }
        }
        return imageBitmap;
    }

    public Bundle getExtras2() {
        return this.extras;
    }

    /**
     * Attaches the preloaded slide-in Animation and starts the view's property animator after a
     * delay of millis milliseconds.
     */
    protected void animateInLeft(View view, long millis) {
        view.setAnimation(this.slideInLeftAnimation);
        view.animate().setStartDelay(millis).start();
    }

    protected void animateInRight(View view, long millis) {
        view.setAnimation(this.slideInRightAnimation);
        view.animate().setStartDelay(millis).start();
    }


    /**
     * Transcodes the video at inputFileAbsPath into a temporary .mp4 in the app's external files
     * directory at 1,500,000 bits per second. If the source cannot be opened, a toast is shown and
     * no transcode starts. Otherwise the transcoder runs in the background and reports to a
     * VideoTranscodeListener2 that holds the start time and output file. The progress dialog is
     * shown only after the job has been queued.
     */
    protected void compressVideo(String inputFileAbsPath) throws IOException {
        final int desiredBitRate = 1500000;
        final File inputFile = new File(inputFileAbsPath);
        final File outputFile = File.createTempFile("tempCompressedVideo", ".mp4", getExternalFilesDir(null));
        // Marked for deletion when the JVM exits normally.
        outputFile.deleteOnExit();

        // Stored before the source is opened, as the output path and the source path joined by
        // ";", so readers must split the value on the semicolon.
        extras.putString("newVideoSaveFileName", outputFile.getPath()+ ";" + inputFileAbsPath);
        FileDescriptor fileDescriptor = null;
        try {
            FileInputStream fis = new FileInputStream(inputFile);
            fileDescriptor = fis.getFD();
            String inputFileSizeKiBStr;
            try {
                // Reports the size in KiB by integer division: 2,621,440 bytes gives 2560. If the
                // size cannot be read, the text "null" is logged instead.
                inputFileSizeKiBStr = String.valueOf(fis.getChannel().size() / 1024);
            } catch (IOException e) {
                e.printStackTrace();
                inputFileSizeKiBStr = "null";
            }
            Session.logError(TAG, "Original file size: " + inputFileSizeKiBStr + " KB");
        } catch (FileNotFoundException e) {
            Session.logError(TAG, "Could not open '" + inputFileAbsPath + "'", e);
            Toast.makeText(this, Strings.videoOpenErrorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog = new com.peltadex.android.horizoncalllibrary.dialogs.ProgressAlertDialog(this, null, Strings.videoCompressionMessage);
        progressDialog.progressBar.setMax(1000);

        final long startTime = SystemClock.uptimeMillis();

        VideoTranscodeListener2 vcl = new VideoTranscodeListener2(this, startTime, outputFile, QuickContactChooserActivity.this);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Reads the dimensions from the same file descriptor that the transcoder will use.
        retriever.setDataSource(fileDescriptor);
        String currentHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String currentWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        // Resizing needs both height over 720 and width over 1280. A clip with height 1080 and
        // width 1920 qualifies; one with height 1920 and width 1080 does not, because its width is
        // only 1080.
        boolean needsToBeResized = (Integer.parseInt(currentHeight) > 720 && Integer.parseInt(currentWidth) > 1280);

        // Large videos use the library's 720p preset; all others keep their size and go through
        // EncoderFormats at the same bit rate.
        if (needsToBeResized) {
            compressionFuture = MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, outputFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy(1500000), vcl);
        } else {
            EncoderFormats formats = new EncoderFormats(desiredBitRate);
            compressionFuture = MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, outputFile.getAbsolutePath(), formats, vcl);
        }
        progressDialog.show();
    }

    /**
     * Returns -2 for a null filename, and -1 when the media store has no row with that display
     * name or no match has a positive orientation. Otherwise it returns the first positive
     * ORIENTATION among the matches, newest first. It blocks the calling thread for one second
     * before querying.
     */
    protected int getImageRotation(String filename) {
        if (filename == null) {
            Session.logError(TAG,"No filename returned from the camera!");
            return -2;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Session.logError(TAG, "Sleep error", e);
        }
        Cursor cursor = null;
        ContentResolver contentResolver = getContentResolver();
        int rotation = -1;
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String values[] = new String[1];
        values[0] = filename;

        cursor = contentResolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns.DISPLAY_NAME}, selection, values, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
        if (cursor == null || cursor.getCount() == 0) {
            return -1;
        }
        while (cursor.moveToNext()) {
            int orientation = cursor.getInt(0);
            if (orientation > 0) {
                rotation = orientation;
                break;
            }
        }
        return rotation;
    }

    /**
     * Generates a new .jpeg name and asks a camera app to write the picture under that name in the
     * public DCIM folder. Request code 11001 lets onActivityResult recognise the reply, and
     * nothing starts if no app can handle the intent.
     */
    protected void launchImageCapture() {
        this.imageFileName = Packet.createId(".jpeg");
        if (this.imageFileName == null) {
            Session.logError(TAG,"null filename when creating file name!");
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), this.imageFileName)));
        if (SettingsFragment.canHandleIntent(intent)) {
            startActivityForResult(intent, 11001);
        }
    }

    protected void launchVideoCapture() {
        // A negative limit leaves the duration extra off, so the camera app uses its own default.
        // Zero or more is passed through as seconds.
        int videoLimitSeconds = UserSettingsStore.getInt(SettingKey.VideoRecordingTimeLimit);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoLimitSeconds >= 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoLimitSeconds);
        }

        // Saves MessagesActivity.currentNumber under ContactUserext before the recorder starts.
        UserSettingsStore.setString(SettingKey.ContactUserext, MessagesActivity.currentNumber);
        if (SettingsFragment.canHandleIntent(intent)) {
            startActivityForResult(intent, 11004);
        }
    }

    /**
     * Handles only RESULT_OK (-1) replies. For a photo (11001) it warns when no file name was set
     * but still calls onImageSaved. For a video (11004) it stores the path resolved from the
     * returned Uri, or warns and closes the screen when no data came back; Toast duration 0 is
     * LENGTH_SHORT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            if (requestCode == 11001) {
                if (this.imageFileName == null) {
                    Toast.makeText(this, Strings.captureFailedMessage, 0).show();
                }
                onImageSaved(this.imageFileName);
            }
            else if (requestCode == 11004) {
                if (data != null) {
                    String videoFilePath = CallUtils.getPathFromUri(this, data.getData());
                    this.extras.putString("newVideoSaveFileName", videoFilePath);
                }
                else {
                    Toast.makeText(this, Strings.captureFailedMessage, 0).show();
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only buttonNext2 closes the screen; buttonSendQuickMessage and every other id do nothing
        // here.
        int viewId = view.getId();
        if (viewId != ViewIds.buttonSendQuickMessage && viewId == ViewIds.buttonNext2) {
            finish();
        }
    }

    /**
     * Broadcasts a media-scan request for the new DCIM file, then checks
     * MessagesActivity.hasEnoughMemory against the file's length in bytes. If that check fails, a
     * message is shown and the screen closes without storing a path. Otherwise the image is
     * decoded and passed to rotateImage, whose returned bitmap is not kept, so any rotation
     * persists only through the file it rewrites; then the path is stored as newImageSaveFileName.
     */
    public void onImageSaved(String filename) {
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String imagePath = sdCard + "/" + filename;
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File file = new File(imagePath);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);

        if (!MessagesActivity.hasEnoughMemory(file.length())) {
            MainActivity.showMessage(this, Strings.fileTooLargeMessage);
            finish();
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            rotateImage(bitmap, filename);

            extras.putString("newImageSaveFileName", imagePath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set first so the static helpers work as soon as this screen exists. The
        // intent extras must not be null, because containsKey is called on them directly below.
        instance = this;
        this.extras = getIntent().getExtras();
        this.imageFileName = "";
        // Any NullPointerException thrown by MessagesActivity.refreshList is swallowed so the
        // chooser still opens.
        try {
            MessagesActivity.refreshList();
        } catch (NullPointerException ex) {
        }
        String quickType = "";
        if (this.extras.containsKey("quickType")) {
            quickType = this.extras.getString("quickType");
        }

        String filepath = null;
        if (this.extras.containsKey("EXTRA_FILEPATH")) {
            filepath = this.extras.getString("EXTRA_FILEPATH");
        }

        // Stores ForwardMessage back as a boolean. A value of another type reads as false and is
        // replaced by false.
        if (this.extras.containsKey("ForwardMessage")) {
            boolean forwardMessage = this.extras.getBoolean("ForwardMessage");

            this.extras.putBoolean("ForwardMessage", forwardMessage);
        }

        setContentView(LayoutResources.quick_contact_chooser);
        this.slideDownAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down);
        this.slideDownAwayAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_slide_down_away);
        this.slideInLeftAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_contact_slide_in_left);
        this.slideInRightAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_contact_slide_in_right);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.quick_message_fade_out);
        this.recentContactsPopulator = new RecentContactsPopulator(this);
        this.recentContactsLayout = (LinearLayout) findViewById(ViewIds.linearLayoutRecentContacts);
        this.cancelButton = (Button) findViewById(ViewIds.buttonCancelContactChooser);
        this.cancelButton.setOnClickListener(new QuickContactCloseListener(this));
        this.moreContactsLayout = (LinearLayout) findViewById(ViewIds.linearLayoutMoreContacts);
        this.moreContactsLayout.setOnClickListener(new QuickContactConfirmListener(this));

        // Both views slide in after a start delay of 200 ms.
        animateInLeft(this.recentContactsLayout, 200);
        animateInRight(this.cancelButton, 200);

        // Without a file path the screen captures new media: takePicture opens the camera and
        // captureVideo opens the video recorder. Any other type only shows the chooser.
        if (!StringUtils.isNotEmpty(filepath)) {

            if (quickType.equals("takePicture")) {
                launchImageCapture();
            } else if (quickType.equals("captureVideo")) {
                launchVideoCapture();
            }

        }if (StringUtils.isNotEmpty(filepath)) {
            // With a file path, takePicture or IMAGE stores it as the image, captureVideo or VIDEO
            // transcodes it first, and giphy stores it as the giphy id. An IOException from
            // compressVideo is printed and shown as a generic error.
            if (quickType.equals("takePicture") || quickType.equals("IMAGE")) {
                extras.putString("newImageSaveFileName",filepath);
            } else if (quickType.equals("captureVideo") || quickType.equals("VIDEO")) {
                try {
                    compressVideo(filepath);
                } catch (IOException e) {
                    e.printStackTrace();
                    MainActivity.showErrorMessage();
                }
            }  else if (quickType.equals("giphy") ) {

                extras.putString("giphyId",filepath);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
