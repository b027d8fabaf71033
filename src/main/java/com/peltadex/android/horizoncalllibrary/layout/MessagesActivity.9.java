package com.peltadex.android.horizoncalllibrary.layout;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.AesCipher;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.DocumentPathResolver;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;
import java.io.IOException;

/**
 * Conversation screen for one contact or group. Most state is static and shared through the static
 * instance, so only one such screen is expected at a time.
 */
public class MessagesActivity extends HorizonActivity implements LoaderManager.LoaderCallbacks, SensorEventListener{
    protected static PatchedExpandableListView expandableListView;
    protected static TextView contactNameText;
    protected static TextView contactNumberText;
    protected static TextView statusText;
    protected static TextView counterText;
    protected static ListView messageListView;
    protected static GridView mediaGridView;
    protected static EditTextWithDelete messageInput;
    public static MessagesActivity instance;
    protected static Button sendButton;
    protected static RelativeLayout containerLayout;
    protected static AbbeyContactFilter contactFilter;
    protected static EditText contactFilterEditText;
    protected static CheckBox smsCheckBox;
    protected static String disableNotificationsLabel;
    protected static String callLabel;
    protected static String selectPictureLabel;
    protected static String copyLabel;
    protected static String deleteLabel;
    protected static String replyLabel;
    protected static String hideConversationKeywordLabel;
    protected static String conversationShowLabel;
    protected static String conversationHiddenLabel;
    protected static String blockLabel;
    protected static String addContactLabel;
    protected static String searchLabel;
    protected static String disableSecurityLabel;
    protected static String disableSecurityConfirmLabel;
    protected static String audioLabel;
    protected static String enterPasswordLabel;
    protected static String locationLabel;
    protected static String timeout15SecondsLabel;
    protected static String cameraLabel;
    protected static String duration60Label;
    protected static String duration300Label;
    protected static String duration600Label;
    protected static String duration1800Label;
    protected static String dateFormatText;
    protected static String forwardLabel2;
    protected static String addContactLabel2;
    protected static String okLabel;
    protected static String cancelLabel;
    protected static String pleaseWaitLabel;
    protected static String messageOptionsLabel;
    protected static String deleteLabel2;
    protected static String closeLabel;
    protected static String deleteAllMessagesLabel;
    protected static String cancelLabel2;
    protected static String copyTextLabel;
    protected static String emptyText2;
    protected static String aboutLabel;
    protected static String logoutLabel;
    protected static String errorNotFoundLabel;
    protected static String contactsLabel;
    protected static String groupsLabel;
    protected static String backgroundLabel;
    protected static AudioManager audioManager;
    public static String activeConversationId;
    protected static String searchQuery;
    protected static String contactPrefix;
    protected static String draftText;
    protected static int colorWhite;
    protected static int colorLightBlue;
    protected static int colorLightGrey;
    protected static int colorSettingHeader;
    protected static int colorTabConversations;
    protected static int colorBlack;
    protected static int colorStatusGreen;
    protected static int colorStatusGreenDark;
    protected static int colorStatusGrey;
    protected static int colorStatusGreyDark;
    protected static Cursor conversationCursor;
    public static FileObserver fileObserver;
    protected static AesCipher contactProvider;
    protected static int timedMessageSeconds;
    protected static LinearLayout panelLayout;
    static final String logTag = MessagesActivity.class.getName();
    public static boolean isBusy;
    protected static String callAction;
    protected static String addContactAction;
    protected static String showContactAction;
    public static boolean isGroup;
    public static long conversationId;
    protected static boolean hasSecureSession;
    String pendingMessageText = null;
    private static boolean isFirstLaunch;
    protected static String draftText2;
    protected static String currentNumber;
    protected static String forwardMenuLabel;
    protected static String clearMessagesAction;
    static int chatBubbleWidth;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardVisibilityListener(this);
    private boolean isLayoutReady = false;
    ViewGroup contentGroup;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can come back after this activity was recreated, when the static number may be
        // unset. The saved setting is then used instead. If neither is present, an error is shown
        // and the result is dropped.
        if (currentNumber == null) {
            String number = UserSettingsStore.getString2(SettingKey.ContactUserext);
            if (number == null) {
                MainActivity.showError(this, errorNotFoundLabel);
                return;
            } else {
                currentNumber = number;
            }
        }
        // Cancelled or failed results are ignored for every request code. Each handled code below
        // returns, so only one branch runs per result.
        if (resultCode == RESULT_OK) {
            messageInput.setBackgroundColor(colorLightGrey);
            if (requestCode == 11003) {
                // Request 11003 only puts this fixed marker into the input field. Nothing is sent
                // from here.
                messageInput.setText("LOCA");
                return;
            }
            if (requestCode == 11001) {
                // pendingMessageText is restored from "SAVE_FILENAME" in onCreate, so it survives
                // the activity being recreated while the camera is open.
                if (pendingMessageText == null) {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                notifyImageSaved(pendingMessageText);
                return;
            }

            if (requestCode == 11002) {
                if (data != null) {
                    String file = resolveFilePath(data.getData());
                    Intent intent = new Intent(instance, CaptionMediaActivity.class);
                    intent.putExtra("MEDIA_TYPE", "IMAGE");
                    intent.putExtra("MEDIA_PATH", file);
                    intent.putExtra("GROUP", isGroup);
                    intent.putExtra("SECURE", hasSecureSession);
                    intent.putExtra("TIMEDMESSAGE", timedMessageSeconds);
                    instance.startActivity(intent);
                }
                return;

            }

            if (requestCode == 11008) {
                if (data != null) {
                    String file = resolveFilePath(data.getData());
                    new ImageSendTask(this, this, file, false, true, false).start(new String[]{});
                }
                return;

            }

            if (requestCode == 11009) {
                if (data != null) {
                    String file = resolveFilePath(data.getData());
                    new ImageSendTask(this, this, file, true, true, true).start(new String[]{});
                }
                return;

            }

            if (requestCode == 11004) {
                if (data != null) {
                    String videoPath = CallUtils.getPathFromUri(this, data.getData());

                    try {
                        compressVideo(data, videoPath);
                    } catch (IOException ioe) {
                        Session.logError(logTag, "Failed to compress video. "+ioe);
                        showInfoDialog();
                    }
                } else {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (requestCode == 11005) {
                if (data != null) {
                    String videoPath = null;
                    Uri videoUri = data.getData();
                    videoPath = videoUri.getPath();
                    // Candidate paths are tried in order, and each non-null one overrides the one
                    // before. The raw URI path is used first, then the document resolver, then on
                    // API 19 and above the media path. The media path therefore wins whenever it
                    // resolves.
                    final String recentPath = DocumentPathResolver.resolve(MainActivity.getInstance(), videoUri);
                    if (recentPath != null)
                        videoPath = recentPath;
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        final String legacyPath = Session.getMediaPath(this, videoUri);
                        if (legacyPath != null)
                            videoPath = legacyPath;
                    }

                    try {
                        compressVideo(data, videoPath);
                    } catch (IOException ioe) {
                        Session.logError(logTag, "Failed to compress video. "+ioe);
                        showInfoDialog();
                    }
                } else {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (requestCode == 11006) {
                if (data != null) {
                    Uri fileUri = data.getData();
                    String filePath = null;
                    // A path from the document resolver is used straight away. Only when it is
                    // null does the fallback chain run: the URI helper, then the media path on API
                    // 19 and above, then the raw URI path. A toast is shown if all of them are
                    // null.
                    String recentPath = DocumentPathResolver.resolve(this, fileUri);
                    if (recentPath != null) {
                        showAttachment(recentPath);
                    } else {
                        recentPath = CallUtils.getPathFromUri(this, fileUri);
                        if (Build.VERSION.SDK_INT >= 19) {
                            final String legacyPath = Session.getMediaPath(this, fileUri);
                            if (legacyPath != null)
                                recentPath = legacyPath;
                        }

                        if (recentPath != null) {
                            filePath = recentPath;
                        } else {
                            // An alternative path retrieval method.
                            final String alternateFilePath = data.getData().getPath();
                            Session.logError(logTag, "AlternateFilePath: "+alternateFilePath);
                            if (alternateFilePath != null) {
                                filePath = alternateFilePath;
                            }
                        }
                        if (filePath == null) {
                            Session.logError(logTag, "Bad filepath.");
                            Toast.makeText(this, "Invalid File Name", Toast.LENGTH_SHORT).show();
                        } else {
                            showAttachment(filePath);
                        }
                    }
                } else {
                    Toast.makeText(this, Strings.noDataMessage+"1", Toast.LENGTH_SHORT).show();
                }
                return;

            }

            if (requestCode == 11007) {
                if (data != null) {
                    String file = resolveFilePath(data.getData());
                    // The background is stored per contact number under "ConversationBackground"
                    // and then applied at once, so it persists for that conversation.
                    Session.addStyle(currentNumber, "ConversationBackground", file);
                    setBackgroundImage(file);
                } else {
                    Toast.makeText(this, Strings.noDataMessage, Toast.LENGTH_SHORT).show();
                }
                return;

            }

        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Actions are matched by comparing the item title with the label strings assigned in
        // onCreate. The titles come from the same array built in onCreateContextMenu, so both
        // places must use the same static fields. An unmatched title returns false so the event
        // can be handled elsewhere.
        if (item.getTitle() == callAction) {
            openConversation(currentNumber);
        } else if (item.getTitle() == addContactAction) {
            shareContact();
        } else if (item.getTitle() == showContactAction) {
            reloadMessages();
        } else if (item.getTitle() == draftText2) {
            addContactOption();
        } else if (item.getTitle() == forwardMenuLabel) {
            pickImage();
        } else if (item.getTitle() == clearMessagesAction) {
            deleteChat();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is set before anything else. onActivityResult and other code reach
        // the activity through it, for example to start CaptionMediaActivity.
        instance = this;
        contactProvider = new AesCipher();
        // The number is restored before the private-chat check below, which depends on it.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("EXTRA_CONTACT_USEREXT"))) {
            setCurrentNumber(savedInstanceState.getString("EXTRA_CONTACT_USEREXT"));
        }

        if ((savedInstanceState != null) && (savedInstanceState.containsKey("SAVE_FILENAME"))) {
            pendingMessageText = savedInstanceState.getString("SAVE_FILENAME");
        }

        if ((StringUtils.isNotBlank(currentNumber)) &&
                (Session.isChatPrivate(currentNumber))) {
                // Applies WindowManager.LayoutParams.FLAG_SECURE, which keeps this window out of
                // screenshots and the recents thumbnail. This is done only for a private chat with
                // a non-blank number. It needs currentNumber to be restored first, which is why
                // that happens above.
                getWindow().setFlags(8192, 8192);
        }

        locationLabel =  getResources().getString(StringResourceIds.Text_Off);
        timeout15SecondsLabel =  getResources().getString(StringResourceIds.Text_15_Seconds);
        cameraLabel =  getResources().getString(StringResourceIds.Text_30_Seconds);
        duration60Label =  getResources().getString(StringResourceIds.Text_1_Minutes);
        duration300Label =  getResources().getString(StringResourceIds.Text_5_Minutes);
        duration600Label =  getResources().getString(StringResourceIds.Text_10_Minutes);
        duration1800Label =  getResources().getString(StringResourceIds.Text_30_Minutes);
        dateFormatText = getResources().getString(StringResourceIds.Text_1_Hour);

        // The layout must be set before CreateView, and before contactFilterEditText and the other
        // views are used further down.
        setContentView(LayoutResources.messaging);

        View rootView = findViewById(android.R.id.content);
        CreateView(rootView);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        okLabel = getResources().getString(StringResourceIds.Text_Undelivered);
        cancelLabel = getResources().getString(StringResourceIds.Text_Units);
        pleaseWaitLabel =  getResources().getString(StringResourceIds.Text_Please_Wait);
        messageOptionsLabel =  getResources().getString(StringResourceIds.Text_Message_Options);
        deleteLabel2 =  getResources().getString(StringResourceIds.Text_Delete);
        closeLabel =  getResources().getString(StringResourceIds.Text_Delete_Messages);
        deleteAllMessagesLabel =  getResources().getString(StringResourceIds.Text_Delete_All_Messages);
        cancelLabel2 =  getResources().getString(StringResourceIds.Text_Cancel);
        copyTextLabel =  getResources().getString(StringResourceIds.Text_Copy_Text);
        emptyText2 = getResources().getString(StringResourceIds.Text_No_Reply);
        aboutLabel = getResources().getString(StringResourceIds.Text_Image);
        logoutLabel = getResources().getString(StringResourceIds.Text_Video);
        errorNotFoundLabel =  getResources().getString(StringResourceIds.Error_Not_Found);

        selectPictureLabel = getResources().getString(StringResourceIds.Text_Select_Picture);
        copyLabel = getResources().getString(StringResourceIds.Text_Select_Video);
        deleteLabel = getResources().getString(StringResourceIds.Text_Select_File);
        replyLabel = getResources().getString(StringResourceIds.Text_Screenshot_Taken);

        backgroundLabel =  getResources().getString(StringResourceIds.Menu_Messaging_Enable_Notifications);
        disableNotificationsLabel =  getResources().getString(StringResourceIds.Menu_Messaging_Disable_Notifications);
        hideConversationKeywordLabel =  getResources().getString(StringResourceIds.Text_Hide_Conversation_Keyword);
        conversationShowLabel =  getResources().getString(StringResourceIds.Text_Conversation_Show);
        conversationHiddenLabel =  getResources().getString(StringResourceIds.Text_Conversation_Hidden);

        blockLabel = getResources().getString(StringResourceIds.Text_Security_Enabled);
        addContactLabel = getResources().getString(StringResourceIds.Text_Security_Disabled);
        searchLabel = getResources().getString(StringResourceIds.Text_Secure_Conversation);
        disableSecurityLabel = getResources().getString(StringResourceIds.Text_Disable_Security);
        disableSecurityConfirmLabel = getResources().getString(StringResourceIds.Text_Disable_Security_Confirm);
        enterPasswordLabel = getResources().getString(StringResourceIds.Text_Enter_Password);
        audioLabel = getResources().getString(StringResourceIds.Text_Enter_Disable_Password);
        forwardLabel2 =  getResources().getString(StringResourceIds.Text_Forward);
        addContactLabel2 = getResources().getString(StringResourceIds.Menu_Add_Contact);
        searchQuery = getResources().getString(StringResourceIds.Menu_Show_Contact);
        contactPrefix = getResources().getString(StringResourceIds.Text_Send_Credit_To);
        contactsLabel = getResources().getString(StringResourceIds.Text_Turn_Loudspeaker_On);
        groupsLabel = getResources().getString(StringResourceIds.Text_Turn_Loudspeaker_Off);
        callLabel = getResources().getString(StringResourceIds.Text_Hint_SMS);

        colorWhite = getResources().getColor(ColorResources.White);
        colorLightBlue = getResources().getColor(ColorResources.LightBlue);
        colorLightGrey = getResources().getColor(ColorResources.LightGrey);
        colorSettingHeader = getResources().getColor(ColorResources.SettingHeader);
        colorTabConversations = getResources().getColor(ColorResources.TabConversations);
        colorBlack = getResources().getColor(ColorResources.Black);
        colorStatusGreen = getResources().getColor(ColorResources.StatusGreen);
        colorStatusGreenDark = getResources().getColor(ColorResources.StatusGreenDark);
        colorStatusGrey = getResources().getColor(ColorResources.StatusGrey);
        colorStatusGreyDark = getResources().getColor(ColorResources.StatusGreyDark);

        addContactAction = getResources().getString(StringResourceIds.Text_Add_To_Contacts);
        // This label is built by joining the "Delete" and "Messages" strings with a space. The
        // menu uses the same field, so the title comparison in onContextItemSelected still
        // matches.
        clearMessagesAction = getResources().getString(StringResourceIds.Text_Delete) + " " + getResources().getString(StringResourceIds.Text_Messages);

        contactFilterEditText.setTextSize(18F);
        contactFilterEditText.setHint("Type name or number");
        contactFilterEditText.setWidth(210);
        contactFilterEditText.setBackgroundResource(DrawableIds.edittext_activated);

        Intent intent = getIntent();

        // -1 means the extra is absent or there is no intent. Any other value starts a call at
        // once.
        int recordCallId = (intent != null) ? intent.getIntExtra("KEY_TO_RECORD", -1) : -1;
        if (-1 != recordCallId) {
            startCall(false);
        }

        if (StringUtils.isNotEmpty(activeConversationId) || ViewContactActivity.shouldHideNumber(currentNumber)) {
            contactNumberText.setVisibility(View.GONE);
        }

        // With adjust-resize, the content area shrinks when the keyboard opens. The global layout
        // listener relies on this to detect the keyboard.
        instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        showMediaPanel(false);
        toggleStickerPanel(false);

        try {
            // A bubble is one third of the display width, so a 1080 px display gives 360. If the
            // width is not positive, or reading it throws, the previous static value is kept.
            float curChatBubbleWidth = MainActivity.getInstance().getDisplayWidth() / 3f;
            if (curChatBubbleWidth > 0)
                chatBubbleWidth = (int) curChatBubbleWidth;
        } catch (Exception e)
        {
        }

        registerLayoutListener();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (view.getId() == ViewIds.linearLayoutContactInfo) {
            // Each item's id and order is its index in this array, 0 to 4. Reordering the array
            // changes the menu order but not the matching, which goes by title.
            String[] menuItems = {callAction, addContactAction, showContactAction, draftText2, clearMessagesAction};
            for (int i = 0; i< menuItems.length; ++i) {
                menu.add(0, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // No loader is created here, so any loader started with this callback gets null.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        refreshView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only if registration marked the layout ready. Otherwise
        // contentGroup may not be set.
        if (isLayoutReady) {
            contentGroup.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        releaseViews();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press clears the contact filter before normal key handling runs.
        contactFilter.setFilter("");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished2(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPause() {
        // The busy and first-launch flags are set before anything else is released, so other code
        // sees the paused state during cleanup.
        isBusy = true;
        isFirstLaunch = true;
        String path = currentNumber;
        // The current number is written back into the intent, so a restart of this activity can
        // find which conversation was open.
        getIntent().putExtra("ARG_USEREXT", path);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // On devices flagged by DeviceQuirks, the audio mode is put back to normal when leaving
        // the screen.
        if (DeviceQuirks.needsUnmutedMic()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        stopPlayback();
        // The draft and unsent count are saved before releaseViews, because messageInput and
        // smsCheckBox are read here.
        draftText = messageInput.getText().toString();
        int unreadCount = countUnreadMessages();
        Session.updateChatUnsentMessages(conversationId, unreadCount, smsCheckBox.isChecked());
        if (conversationCursor != null && conversationCursor.isClosed()) {
            conversationCursor.close();
        }
        MainActivity.refreshConversations();
        // The observer is stopped and nulled so a later resume can create a fresh one without two
        // watching at once.
        if (fileObserver != null) {
            fileObserver.stopWatching();
            fileObserver = null;
        }

        // Views are released before super.onPause. onDestroy releases them again.
        releaseViews();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        return super.onPrepareOptionsMenu(menu);
    }

}
