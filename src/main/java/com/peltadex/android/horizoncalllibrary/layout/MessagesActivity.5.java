package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.RawRes;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.AbbeyContactFilter;
import com.peltadex.android.horizoncalllibrary.support.EditTextWithDelete;
import com.peltadex.android.horizoncalllibrary.support.GifView;
import com.peltadex.android.horizoncalllibrary.support.PatchedExpandableListView;

/**
 * Activity for one conversation screen. Almost every view reference is held in a static field, so
 * all instances share one set, and each call to CreateView replaces it with the views of the
 * newest layout.
 */
public class MessagesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {
    /**
     * Statics stay null until CreateView has run. Code that reads them before then gets null.
     */
    protected static PatchedExpandableListView groupMembersListView;
    protected static TextView contactNameText;
    protected static TextView contactNumberText;
    protected static TextView typingText;
    protected static TextView sentText;
    protected static ListView messageList;
    protected static GridView stickerGrid;
    protected static EditText filterEditText;
    protected static Button clearButton;
    protected static LinearLayout filterLayout;
    protected static EditTextWithDelete messageInput;
    protected static EditTextWithDelete subjectInput;
    protected static LinearLayout editSubjectBorderLayout;
    protected static TextView messagesNumberText;
    protected static TextView chargeText;
    protected static ImageView avatarImage;
    protected static FrameLayout backgroundFrame;
    protected static ImageView backgroundImage;
    protected static HorizontalScrollView horizontalScroller;
    protected static TableRow textInputRow;
    protected static TableRow tableRowToggleStickersGifs;
    protected static LinearLayout gifsMenu;
    protected static ToggleButton stickersGifsToggle;
    protected static RelativeLayout gifMenuLayout;
    protected static SearchView searchView;
    protected static GridView gifGrid;
    /**
     * Public static handle to an activity of this type. Nothing in CreateView assigns it.
     */
    public static MessagesActivity instance;
    protected static ImageView stickerStoreBadgeNewImage;
    protected static TextView stickerStoreBadgeText;
    protected static ImageView stickersMenuBadgeNewImage;
    protected static TextView stickersMenuBadgeText;
    protected static ImageView menuBadgeNewImage;
    protected static TextView menuBadgeText;
    protected static Button menuButton;
    protected static Button refreshStatusButton;
    protected static TextView lastSeenText;
    protected static LinearLayout timedMessageMenuLayout;
    protected static FrameLayout showTimedMessageMenuFrame;
    protected static FrameLayout timedMessageOffFrame;
    protected static FrameLayout timedMessage1Frame;
    protected static FrameLayout timedMessage2Frame;
    protected static FrameLayout timedMessage3Frame;
    protected static FrameLayout timedMessage4Frame;
    protected static FrameLayout timedMessage5Frame;
    protected static FrameLayout timedMessage6Frame;
    protected static FrameLayout timedMessage7Frame;
    protected static Button showTimedMessageMenuButton;
    protected static Button timedMessageOffButton;
    protected static Button timedMessage1Button;
    protected static Button timedMessage2Button;
    protected static Button timedMessage3Button;
    protected static Button timedMessage4Button;
    protected static Button timedMessage5Button;
    protected static GifView randomGifView;
    protected static RelativeLayout layoutRandomGiphy;
    protected static ImageView giphyTrendingImage;
    protected static ImageView giphyRandomImage;
    protected static ImageView giphySearchImage;
    protected static SwipeRefreshLayout gifsSwipeRefresh;
    protected static ImageView randomRefreshImage;
    protected static ImageView randomSendImage;
    protected static SwipeRefreshLayout randomGifSwipeRefresh;
    protected static RelativeLayout permissionDisabledLayout;
    protected static Button enableHighBandwidthButton;
    protected static RelativeLayout noConnectionLayout;
    protected static RelativeLayout giphySearchLayout;
    protected static Button showMenuButton;
    protected static Button showStickersMenuButton;
    protected static Button stickerStoreButton;
    protected static Button attachmentMenuButton;
    protected static Button groupOptionsButton;
    protected static RelativeLayout backLayout;
    protected static Button backButton;
    protected static ImageButton callButton;
    protected static LinearLayout floatingMenuLayout;
    protected static LinearLayout stickersMenuLayout;
    protected static LinearLayout attachmentMenuLayout;
    protected static LinearLayout attachmentsLayout;
    protected static LinearLayout messageTypeMenuLayout;
    protected static LinearLayout stickerTabsLayout;
    protected static LinearLayout callOptionLayout;
    protected static LinearLayout addContactOptionLayout;
    protected static LinearLayout showContactOptionLayout;
    protected static LinearLayout loudspeakerOptionLayout;
    protected static LinearLayout searchOptionLayout;
    protected static LinearLayout notificationsOptionLayout;
    protected static LinearLayout setBackgroundLayout;
    protected static LinearLayout removeBackgroundOptionLayout;
    protected static LinearLayout deleteMessagesOptionLayout;
    protected static ImageView loudspeakerIconImage;
    protected static TextView loudspeakerOptionText;
    protected static TextView notificationsOptionText;
    protected static ImageView notificationsIconImage;
    protected static ImageButton typeSmsButton;
    protected static Button timedMessage6Button;
    protected static Button timedMessage7Button;
    protected static TextView timedMessageMenuText;
    protected static Button inviteToGroupButton;
    protected static Button leaveGroupButton;
    protected static Button secureConversationButton;
    protected static TextView inviteToGroupText;
    protected static RelativeLayout checkContactLayout;
    protected static LinearLayout sendBarLayout;
    protected static LinearLayout seenBarLayout;
    protected static ScrollView sendBarScrollView;
    protected static LinearLayout sendButtonLayout;
    protected static LinearLayout sendTypeButtonLayout;
    protected static TextView timedValueText;
    protected static LinearLayout contactInfoLayout;
    protected static LinearLayout editSubjectDividerLayout;
    protected static AbbeyContactFilter contactFilter;
    protected static EditText contactFilterEditText;
    protected static LinearLayout sendSmsLayout;
    protected static CheckBox smsCheckBox;
    protected static TextView sendSmsText;
    protected static TextView smsCountText;
    protected static ImageView sendPictureImage;
    protected static ImageView sendVideoImage;
    protected static TextView sendAttachmentText;
    protected static String timedMessageOffLabel;
    protected static String timedMessage1Label;
    protected static String timedMessage2Label;
    protected static String timedMessage3Label;
    protected static String timedMessage4Label;
    protected static String timedMessage5Label;
    protected static String timedMessage6Label;
    protected static String timedMessage7Label;
    protected static ImageButton typeMessageButton;
    protected static Drawable noStickerDrawable;
    protected static Drawable loudspeakerOnDrawable;
    protected static Drawable loudspeakerOffDrawable;
    protected static Drawable notificationOnDrawable;
    protected static Drawable notificationOffDrawable;
    protected static Drawable showStickersDrawable;
    protected static Drawable hideStickersDrawable;
    protected static Drawable securePopupDrawable;
    protected static Drawable securePopupAltDrawable;
    protected static Drawable phoneGoldDrawable;
    protected static Drawable phoneWhiteDrawable;
    protected static Uri noGifUri;
    protected static Uri gifPlaceholderUri;
    protected static LinearLayout transferOptionLayout;
    protected static LinearLayout sendMyPictureOptionLayout;
    protected static LinearLayout sendGroupPictureOptionLayout;
    protected static LinearLayout groupOptionsLayout;
    protected static LinearLayout exportConversationOptionLayout;
    protected static ScrollView messagingOptionsScrollView;
    protected static LinearLayout messagesLayout;
    public static LinearLayout groupMenuLayout;
    /**
     * Unlike the fields above, these button references are per instance, so each activity keeps
     * its own.
     */
    protected ImageButton messageOptionButton;
    protected ImageButton voicemailOptionButton;
    protected ImageButton cameraOptionButton;
    protected ImageButton videoOptionButton;
    protected ImageButton galleryOptionButton;
    protected ImageButton locationOptionButton;
    protected ImageButton sendFileOptionButton;
    protected ImageButton videoGalleryOptionButton;
    protected ImageButton attachmentVoicemailButton;
    protected ImageButton attachmentCameraButton;
    protected ImageButton attachmentVideoButton;
    protected ImageButton attachmentGalleryButton;

	/**
	 * NewApi is suppressed because setIndicatorBoundsRelative is only reached behind the SDK_INT
	 * check below.
	 */
	@SuppressLint("NewApi")
	public void CreateView(View v) {
		transferOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionTransfer);
		sendMyPictureOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSendMyPicture);
		sendGroupPictureOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSendGroupPicture);
		groupOptionsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionGroupOptions);
		exportConversationOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionExportConversation);
		textInputRow = (TableRow) v.findViewById(ViewIds.tableRowTextInput);
		messagingOptionsScrollView = (ScrollView) v.findViewById(ViewIds.linearLayoutMessagingOptions);
		messagesLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutMessages);
		groupMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutGroupMenu);
		notificationsOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionNotifications);
		groupMembersListView = (PatchedExpandableListView) v.findViewById(ViewIds.expandableListGroupMembers);
		contactNameText = (TextView) v.findViewById(ViewIds.textViewContactName);
		typingText = (TextView) v.findViewById(ViewIds.textViewTyping);
		contactNumberText = (TextView) v.findViewById(ViewIds.textViewContactNumber);
		messageList = (ListView) v.findViewById(ViewIds.listViewMessages);
		stickerGrid = (GridView) v.findViewById(ViewIds.gridViewStickers);
		messageInput = (EditTextWithDelete) v.findViewById(ViewIds.editTextMessage);
		subjectInput = (EditTextWithDelete) v.findViewById(ViewIds.editSubjectMessage);
		editSubjectBorderLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutEditSubjectBorder);
		messagesNumberText = (TextView) v.findViewById(ViewIds.textViewMessagesNumber);
		chargeText = (TextView) v.findViewById(ViewIds.textViewCharge);
		avatarImage = (ImageView) v.findViewById(ViewIds.imageViewMessageContact);
		notificationsIconImage = (ImageView) v.findViewById(ViewIds.imageViewIconNotifications);
		callOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionCall);
		addContactOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionAddContact);
		showContactOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionShowContact);
		loudspeakerOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionLoudspeaker);
		searchOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSearch);
		setBackgroundLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionSetBackground);
		removeBackgroundOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionRemoveBackground);
		deleteMessagesOptionLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutOptionDeleteMessages);
		loudspeakerIconImage = (ImageView) v.findViewById(ViewIds.imageViewIconLoudspeaker);
		loudspeakerOptionText = (TextView) v.findViewById(ViewIds.textViewOptionLoudspeaker);
		notificationsOptionText = (TextView) v.findViewById(ViewIds.textViewOptionNotifications);
		backgroundFrame = (FrameLayout) v.findViewById(ViewIds.frameLayoutBackground);
		backgroundImage = (ImageView) v.findViewById(ViewIds.imageViewBackground);
		sentText = (TextView) v.findViewById(ViewIds.textViewSent);
		horizontalScroller = (HorizontalScrollView) v.findViewById(ViewIds.scrollViewTypes);
		showMenuButton = (Button) v.findViewById(ViewIds.buttonShowMenu);
		showStickersMenuButton = (Button) v.findViewById(ViewIds.buttonShowStickersMenu);
		stickerStoreButton = (Button) v.findViewById(ViewIds.buttonStickerStore);
		attachmentMenuButton = (Button) v.findViewById(ViewIds.buttonMessagingAttachmentMenu);
		groupOptionsButton = (Button) v.findViewById(ViewIds.buttonGroupOptions);
		backLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutBack);
		backButton = (Button) v.findViewById(ViewIds.buttonBack);
		callButton = (ImageButton) v.findViewById(ViewIds.imageButtonCall);
		stickerStoreBadgeNewImage = (ImageView) v.findViewById(ViewIds.buttonStickerStoreBadgeNew);
		stickerStoreBadgeText = (TextView) v.findViewById(ViewIds.buttonStickerStoreBadge);
		stickersMenuBadgeNewImage = (ImageView) v.findViewById(ViewIds.buttonShowStickersMenuBadgeNew);
		stickersMenuBadgeText = (TextView) v.findViewById(ViewIds.buttonShowStickersMenuBadge);
		menuBadgeNewImage = (ImageView) v.findViewById(ViewIds.buttonMenuBadgeNew);
		menuBadgeText = (TextView) v.findViewById(ViewIds.buttonMenuBadge);
		menuButton = (Button) v.findViewById(ViewIds.buttonMenu);
		refreshStatusButton = (Button) v.findViewById(ViewIds.buttonRefreshStatus);
		lastSeenText = (TextView) v.findViewById(ViewIds.textViewLastSeen);
		inviteToGroupButton = (Button) v.findViewById(ViewIds.buttonInviteToGroup);
		inviteToGroupText = (TextView) v.findViewById(ViewIds.textViewInviteToGroup);
		leaveGroupButton = (Button) v.findViewById(ViewIds.buttonLeaveGroup);
		secureConversationButton = (Button) v.findViewById(ViewIds.buttonTypeSecureConversation);
		checkContactLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutCheckContact);
		sendBarLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendBar);
		seenBarLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSeenBar);
		sendBarScrollView = (ScrollView) v.findViewById(ViewIds.scrollViewSendBar);
		sendButtonLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendButton);
		sendTypeButtonLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendTypeButton);
		timedValueText = (TextView) v.findViewById(ViewIds.textViewTimedValue);
		contactInfoLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutContactInfo);
		editSubjectDividerLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutEditSubjectDivider);
		contactFilter = (AbbeyContactFilter) v.findViewById(ViewIds.viewAbbeyContactFilter);
		contactFilterEditText = (EditText) v.findViewById(ViewIds.editTextFilterContact);
		sendPictureImage = (ImageView) v.findViewById(ViewIds.imageViewSendPicture);
		sendVideoImage = (ImageView) v.findViewById(ViewIds.imageViewSendVideo);
		sendAttachmentText = (TextView) v.findViewById(ViewIds.textViewSendAttachment);
		floatingMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutFloatingMenu);
		stickersMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutStickersMenu);
		attachmentMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutAttachmentMenu);
		attachmentsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutAttachments);
		messageTypeMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutMessageTypeMenu);
		stickerTabsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutStickerTabs);
		sendSmsLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutSendSMS);
		smsCheckBox = (CheckBox) v.findViewById(ViewIds.checkBoxSendSMS);
		sendSmsText = (TextView) v.findViewById(ViewIds.textViewSendSMSText);
		smsCountText = (TextView) v.findViewById(ViewIds.textViewSMSCount);
		messageOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionMessage);
		typeSmsButton = (ImageButton) v.findViewById(ViewIds.buttonTypeSMS);
		voicemailOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionVoicemail);
		cameraOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionCamera);
		videoOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionVideo);
		galleryOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionGallery);
		// This lookup and several below search the activity's own content view, not v, so they
		// only find the buttons if v is part of that view.
		attachmentGalleryButton = (ImageButton) findViewById(ViewIds.buttonAttachmentGallery);
		videoGalleryOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionVideoGallery);
		locationOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionLocation);
		sendFileOptionButton = (ImageButton) v.findViewById(ViewIds.buttonOptionSendFile);
		typeMessageButton = (ImageButton) findViewById(ViewIds.buttonTypeMessage);
		typeSmsButton = (ImageButton) findViewById(ViewIds.buttonTypeSMS);
		attachmentVoicemailButton = (ImageButton) findViewById(ViewIds.buttonAttachmentVoicemail);
		attachmentCameraButton = (ImageButton) findViewById(ViewIds.buttonAttachmentCamera);
		attachmentVideoButton = (ImageButton) findViewById(ViewIds.buttonAttachmentVideo);
		attachmentGalleryButton = (ImageButton) findViewById(ViewIds.buttonAttachmentGallery);
		attachmentVideoGalleryButton = (ImageButton) findViewById(ViewIds.buttonAttachmentVideoGallery);
		attachmentLocationButton = (ImageButton) findViewById(ViewIds.buttonAttachmentLocation);
		attachmentSendFileButton = (ImageButton) findViewById(ViewIds.buttonAttachmentSendFile);
		timedMessageMenuLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutTimedMessageMenu);
		showTimedMessageMenuFrame = (FrameLayout) v.findViewById(ViewIds.buttonTypeShowTimedMessageMenu);
		timedMessageOffFrame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessageOff);
		timedMessage1Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage1);
		timedMessage2Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage2);
		timedMessage3Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage3);
		timedMessage4Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage4);
		timedMessage5Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage5);
		timedMessage6Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage6);
		timedMessage7Frame = (FrameLayout) v.findViewById(ViewIds.buttonTimedMessage7);
		// Every timed-message frame holds children with the same ids, buttonTimedMessage and
		// textViewTimedMessage. Each lookup has to be scoped to its own frame. Searching v instead
		// would return the first match in the tree for all eight.
		showTimedMessageMenuButton = (Button) showTimedMessageMenuFrame.findViewById(ViewIds.buttonTimedMessage);
		timedMessageOffButton = (Button) timedMessageOffFrame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage1Button = (Button) timedMessage1Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage2Button = (Button) timedMessage2Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage3Button = (Button) timedMessage3Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage4Button = (Button) timedMessage4Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage5Button = (Button) timedMessage5Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage6Button = (Button) timedMessage6Frame.findViewById(ViewIds.buttonTimedMessage);
		timedMessage7Button = (Button) timedMessage7Frame.findViewById(ViewIds.buttonTimedMessage);
		// The text of the menu toggle frame is kept in a field so it can be updated later. The
		// option texts are only set once, so locals are enough.
		timedMessageMenuText = (TextView) showTimedMessageMenuFrame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessageOffText = (TextView) timedMessageOffFrame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage1Text = (TextView) timedMessage1Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage2Text = (TextView) timedMessage2Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage3Text = (TextView) timedMessage3Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage4Text = (TextView) timedMessage4Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage5Text = (TextView) timedMessage5Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage6Text = (TextView) timedMessage6Frame.findViewById(ViewIds.textViewTimedMessage);
		TextView timedMessage7Text = (TextView) timedMessage7Frame.findViewById(ViewIds.textViewTimedMessage);
		// This TableRow is declared as a field of the same name, so the field and the id read
		// alike.
		tableRowToggleStickersGifs = (TableRow) v.findViewById(ViewIds.tableRowToggleStickersGifs);
		gifsMenu = (LinearLayout) v.findViewById(ViewIds.linearLayoutGifsMenu);
		stickersGifsToggle = (ToggleButton) v.findViewById(ViewIds.toggleButtonStickersGifs);
		gifMenuLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutGifMenu);
		searchView = (SearchView) v.findViewById(ViewIds.searchViewGiphy);
		gifGrid = (GridView) v.findViewById(ViewIds.gridViewGifs);
		randomGifView = (GifView) v.findViewById(ViewIds.gifViewRandomGif);
		layoutRandomGiphy = (RelativeLayout) v.findViewById(ViewIds.layoutRandomGiphy);
		permissionDisabledLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutPermissionDisabled);
		enableHighBandwidthButton = (Button) v.findViewById(ViewIds.buttonEnableHighBandwidthOverData);
		giphySearchLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutGiphySearch);
		giphyTrendingImage = (ImageView) v.findViewById(ViewIds.imageViewGiphyTrending);
		giphyRandomImage = (ImageView) v.findViewById(ViewIds.imageViewGiphyRandom);
		giphySearchImage = (ImageView) v.findViewById(ViewIds.imageViewGiphySearch);
		gifsSwipeRefresh = (SwipeRefreshLayout) v.findViewById(ViewIds.gifs_swipe_refresh_layout);
		// Must come after the lookup. If the layout has no view with this id, the call throws on
		// null.
		gifsSwipeRefresh.setColorSchemeResources(ColorResources.TopNavColor);
		randomRefreshImage = (ImageView) v.findViewById(ViewIds.imageViewRandomRefresh);
		randomSendImage = (ImageView) v.findViewById(ViewIds.imageViewRandomSend);
		randomGifSwipeRefresh = (SwipeRefreshLayout) v.findViewById(ViewIds.gif_random_swipe_refresh_layout);
		// Both refresh layouts get the same spinner colour, so the two GIF panes look the same.
		randomGifSwipeRefresh.setColorSchemeResources(ColorResources.TopNavColor);
		noConnectionLayout = (RelativeLayout) v.findViewById(ViewIds.relativeLayoutNoConnection);

		// The menu toggle starts with no label; a timed-value choice fills it in later.
		timedMessageMenuText.setText("");
		// The labels are static and are read only at this point. They must be assigned before
		// CreateView runs, and later changes to them do not reach these TextViews.
		timedMessageOffText.setText(timedMessageOffLabel);
		timedMessage1Text.setText(timedMessage1Label);
		timedMessage2Text.setText(timedMessage2Label);
		timedMessage3Text.setText(timedMessage3Label);
		timedMessage4Text.setText(timedMessage4Label);
		timedMessage5Text.setText(timedMessage5Label);
		timedMessage6Text.setText(timedMessage6Label);
		timedMessage7Text.setText(timedMessage7Label);

		// The width comes from the full default display in pixels, not from the list's own width.
		// The indicator is meant for a list that fills the screen width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Place the group indicator at the right edge; the relative variant exists from API 18
		if(Build.VERSION.SDK_INT < 18)
		{
			// The indicator takes the last 15 dp of the width. For example, with a 1080-pixel
			// display and dpToPx(15) returning 45, the bounds are 1035 to 1080.
			groupMembersListView.setIndicatorBounds(width - dpToPx(15.0F),
					width - dpToPx(0.0F));
		}
		else
		{
			groupMembersListView.setIndicatorBoundsRelative(width - dpToPx(15.0F),
					width - dpToPx(0.0F));
		}

		// Inflated with no parent, so any layout parameters on its root element are dropped. It
		// serves as the placeholder shown while the member list has no rows.
		LinearLayout floatingContainer = (LinearLayout) LayoutInflater.from(this).inflate(LayoutResources.loading_group_members, null);
		// The list swaps to this view whenever its adapter reports zero items.
		groupMembersListView.setEmptyView(floatingContainer);

		filterEditText = (EditText) v.findViewById(ViewIds.editTextFilter);
		filterLayout = (LinearLayout) v.findViewById(ViewIds.linearLayoutFilter);

		// Each option layout gets a click listener here and a touch listener further down. On
		// Android the touch listener runs first, and if it returns true the click is never
		// delivered.
		transferOptionLayout.setOnClickListener(new TransferOptionClickListener(this));
		sendMyPictureOptionLayout.setOnClickListener(new SendMyPictureOptionClickListener(this));
		sendGroupPictureOptionLayout.setOnClickListener(new SendGroupPictureOptionClickListener(this));
		groupOptionsLayout.setOnClickListener(new GroupOptionsOptionClickListener(this));
		exportConversationOptionLayout.setOnClickListener(new ExportConversationOptionClickListener(this));
		callOptionLayout.setOnClickListener(new CallOptionClickListener(this));
		addContactOptionLayout.setOnClickListener(new AddContactOptionClickListener(this));
		showContactOptionLayout.setOnClickListener(new ShowContactOptionClickListener(this));
		loudspeakerOptionLayout.setOnClickListener(new LoudspeakerOptionClickListener(this));
		notificationsOptionLayout.setOnClickListener(new NotificationsOptionClickListener(this));
		searchOptionLayout.setOnClickListener(new SearchOptionClickListener(this));
		setBackgroundLayout.setOnClickListener(new SetBackgroundOptionClickListener(this));
		removeBackgroundOptionLayout.setOnClickListener(new RemoveBackgroundOptionClickListener(this));
		deleteMessagesOptionLayout.setOnClickListener(new DeleteMessagesOptionClickListener(this));

		// Runs between registering the option click listeners and the touch listeners. Keep it in
		// this position when reordering.
		setupBottomOptions();

		// The touch listeners below are set on the same option layouts as the click listeners
		// above.
		secureConversationButton.setOnClickListener(new SecureConversationClickListener(this));
		callOptionLayout.setOnTouchListener(new CallOptionTouchListener(this));
		addContactOptionLayout.setOnTouchListener(new AddContactOptionTouchListener(this));
		showContactOptionLayout.setOnTouchListener(new ShowContactOptionTouchListener(this));
		loudspeakerOptionLayout.setOnTouchListener(new LoudspeakerOptionTouchListener(this));
		notificationsOptionLayout.setOnTouchListener(new NotificationsOptionTouchListener(this));
		searchOptionLayout.setOnTouchListener(new SearchOptionTouchListener(this));
		setBackgroundLayout.setOnTouchListener(new SetBackgroundOptionTouchListener(this));
		removeBackgroundOptionLayout.setOnTouchListener(new RemoveBackgroundOptionTouchListener(this));
		deleteMessagesOptionLayout.setOnTouchListener(new DeleteMessagesOptionTouchListener(this));

		// A long-press listener that returns true suppresses the normal click for that press. If
		// it returns false, the click also fires.
		menuButton.setOnClickListener(new MenuButtonClickListener(this));
		menuButton.setOnLongClickListener(new MenuButtonLongClickListener(this));
		avatarImage.setOnClickListener(new ContactImageClickListener(this));
		backButton.setOnClickListener(new BackButtonClickListener(this));
		callButton.setOnClickListener(new CallButtonClickListener(this));
		callButton.setOnLongClickListener(new CallButtonLongClickListener(this));
		backLayout.setOnClickListener(new BackLayoutClickListener(this));
		inviteToGroupButton.setOnClickListener(new InviteToGroupButtonClickListener(this));
		inviteToGroupText.setOnClickListener(new InviteToGroupTextClickListener(this));
		leaveGroupButton.setOnClickListener(new LeaveGroupClickListener(this));
		attachmentMenuButton.setOnClickListener(new AttachmentMenuClickListener(this));
		sendTypeButtonLayout.setOnClickListener(new SendTypeButtonClickListener(this));
		showStickersMenuButton.setOnClickListener(new ShowStickersMenuClickListener(this));
		showTimedMessageMenuButton.setOnClickListener(new ShowTimedMessageMenuClickListener(this));
		timedMessageOffButton.setOnClickListener(new TimedMessageOffClickListener(this));
		timedMessage1Button.setOnClickListener(new TimedMessage1ClickListener(this));
		timedMessage2Button.setOnClickListener(new TimedMessage2ClickListener(this));
		timedMessage3Button.setOnClickListener(new TimedMessage3ClickListener(this));
		timedMessage4Button.setOnClickListener(new TimedMessage4ClickListener(this));
		timedMessage5Button.setOnClickListener(new TimedMessage5ClickListener(this));
		timedMessage6Button.setOnClickListener(new TimedMessage6ClickListener(this));
		timedMessage7Button.setOnClickListener(new TimedMessage7ClickListener(this));
		showMenuButton.setOnClickListener(new ShowMenuClickListener(this));
		stickerStoreButton.setOnClickListener(new StickerStoreClickListener(this));
		groupOptionsButton.setOnClickListener(new GroupOptionsClickListener(this));
		// The editor action handles the keyboard's action key. The watcher on the next line reacts
		// to every edit of the filter text.
		filterEditText.setOnEditorActionListener(new FilterEditorActionListener(this));
		filterEditText.addTextChangedListener(new FilterTextWatcher(this));
		// messageInput ends up with three text watchers, here and below. Android calls them in the
		// order they were added, on every change.
		messageInput.addTextChangedListener(new MessageTextWatcher(this));
		contactFilterEditText.addTextChangedListener(new ContactFilterTextWatcher(this));

		// The clear button is bound this late, so nothing above may use clearButton.
		clearButton = (Button) v.findViewById(ViewIds.buttonClearSearch);
		clearButton.setOnClickListener(new ClearSearchClickListener(this));
		smsCheckBox.setOnCheckedChangeListener(new SendSmsCheckedChangeListener(this));

		// Second and third watchers on messageInput. The typing watcher runs last, after the other
		// two have seen the change.
		messageInput.addTextChangedListener(new MessageInputTextWatcher(this));
		messageInput.addTextChangedListener(new MessageTypingTextWatcher(this));
		messageInput.setOnFocusChangeListener(new MessageFocusChangeListener(this));

		// Exactly one of the two send controls is visible. The choice follows the enabled state
		// the layout had at creation, so a layout that starts disabled shows the type selector
		// instead.
		if(!sendButtonLayout.isEnabled())
		{
			sendButtonLayout.setVisibility(View.GONE);
			sendTypeButtonLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			sendButtonLayout.setVisibility(View.VISIBLE);
			sendTypeButtonLayout.setVisibility(View.GONE);
		}

		// Listeners are attached even while the layout is hidden, so they are ready when
		// visibility flips.
		sendButtonLayout.setOnClickListener(new SendButtonClickListener(this));
		sendButtonLayout.setOnLongClickListener(new SendButtonLongClickListener(this));

		// The voicemail button has touch, long-press and click listeners. Its touch listener sees
		// every press first, and its return value decides whether the long-press and click
		// listeners ever fire.
		attachmentVoicemailButton.setOnLongClickListener(new VoicemailLongClickListener(this));
		attachmentVoicemailButton.setOnTouchListener(new VoicemailTouchListener(this));
		typeMessageButton.setOnClickListener(new TypeMessageClickListener(this));
		typeSmsButton.setOnClickListener(new TypeSmsClickListener(this));
		attachmentVoicemailButton.setOnClickListener(new AttachmentVoicemailClickListener(this));
		attachmentCameraButton.setOnClickListener(new AttachmentCameraClickListener(this));
		attachmentVideoButton.setOnClickListener(new AttachmentVideoClickListener(this));
		attachmentGalleryButton.setOnClickListener(new AttachmentGalleryClickListener(this));
		attachmentVideoGalleryButton.setOnClickListener(new AttachmentVideoGalleryClickListener(this));
		attachmentLocationButton.setOnClickListener(new AttachmentLocationClickListener(this));
		attachmentSendFileButton.setOnClickListener(new AttachmentSendFileClickListener(this));
		sendPictureImage.setOnClickListener(new SendPictureClickListener(this));
		sendVideoImage.setOnClickListener(new SendVideoClickListener(this));
		sendAttachmentText.setOnClickListener(new SendAttachmentClickListener(this));
		contactInfoLayout.setOnClickListener(new ContactInfoClickListener(this));

		// getResources().getDrawable(int) is the older single-argument form, deprecated from API
		// 22. Drawables loaded from one resource share their constant state, so changing one of
		// them without calling mutate() shows up wherever that resource is drawn.
		noStickerDrawable = getResources().getDrawable(DrawableIds.no_sticker);
		loudspeakerOnDrawable = getResources().getDrawable(DrawableIds.messaging_loudspeaker_on);
		loudspeakerOffDrawable = getResources().getDrawable(DrawableIds.messaging_loudspeaker_off);
		notificationOnDrawable = getResources().getDrawable(DrawableIds.notification_on);
		notificationOffDrawable = getResources().getDrawable(DrawableIds.notification_off);
		showStickersDrawable = getResources().getDrawable(DrawableIds.button_show_stickers);
		hideStickersDrawable = getResources().getDrawable(DrawableIds.button_hide_stickers);
		// Both secure popup fields load the same resource, so they share state as described above.
		securePopupDrawable = getResources().getDrawable(DrawableIds.menu_pop_up_secure);
		securePopupAltDrawable = getResources().getDrawable(DrawableIds.menu_pop_up_secure);
		phoneGoldDrawable = getResources().getDrawable(DrawableIds.phone_gold);
		phoneWhiteDrawable = getResources().getDrawable(DrawableIds.phone_white);

		noGifUri = Uri.parse("android.resource://" + getPackageName() + "/" + RawRes.no_gif);
		gifPlaceholderUri = Uri.parse("android.resource://" + getPackageName() + "/" + RawRes.gif_placeholder);

		// The GIF listeners are attached last. All the views they use were bound above, and both
		// URIs are already set when they first run.
		stickersGifsToggle.setOnClickListener(new StickersGifsToggleClickListener(this));
		// The close listener fires when the user dismisses the search field. The query listener
		// handles text changes and submits.
		searchView.setOnCloseListener(new GiphySearchCloseListener(this));
		searchView.setOnQueryTextListener(new GiphyQueryTextListener(this));
		giphyTrendingImage.setOnClickListener(new GiphyTrendingClickListener(this));
		giphyRandomImage.setOnClickListener(new GiphyRandomClickListener(this));
		giphySearchImage.setOnClickListener(new GiphySearchClickListener(this));
		// Pulling down the grid and tapping the refresh image are separate triggers. The random
		// pane has its own swipe listener below.
		gifsSwipeRefresh.setOnRefreshListener(new GifsRefreshListener(this));
		randomRefreshImage.setOnClickListener(new RandomGifRefreshClickListener(this));
		randomSendImage.setOnClickListener(new RandomGifSendClickListener(this));
		randomGifSwipeRefresh.setOnRefreshListener(new RandomGifSwipeRefreshListener(this));
		// Only reachable while the permission-disabled layout is shown.
		enableHighBandwidthButton.setOnClickListener(new EnableHighBandwidthClickListener(this));
	}

}
