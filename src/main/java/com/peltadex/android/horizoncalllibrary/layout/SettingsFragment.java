/*
 * Builds the account settings screen and keeps it current. It inflates the layout, shows or hides
 * rows from stored settings and account flags, and wires each row to a listener that opens another
 * screen or dialog. View references live in static fields, so static entry points such as
 * updateBalances, refreshScreen and updateCreditVisibility can redraw balances, caller IDs and
 * expiry times from UserSettingsStore without an instance; they only work after onCreateView has
 * run. onResume binds the call service and recomputes balances and row visibility. onPause saves
 * the echo settings, unbinds the service and flags profile metadata for sending when
 * pendingUpdates holds a change. Picked audio and images come back through onActivityResult, which
 * either stores the progress media path or writes, shows and uploads a new profile picture, after
 * an optional square crop.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.LinkState;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.account.Digests;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.HexEncoder;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens for item selections itself: onItemSelected stores the picked caller ID, which it looks
 * up by spinner position in callerIds.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	static final String TAG = SettingsFragment.class.getName();

	protected static CallManager callManager = new CallManager();

	/**
	 * Caller IDs shown in the spinner. updateBalances rebuilds the list on each refresh, and
	 * onItemSelected reads entries by spinner position, so the list order must match the
	 * spinner's.
	 */
	protected static List<String> callerIds = new ArrayList<String>();

	protected int delayMs = 2000;
	/**
	 * Bound to the main looper, so postStatus can be called from any thread and the toast still
	 * runs on the UI thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Records whether bindCallService has requested a bind, so onResume and onPause bind and
	 * unbind the call service at most once each in turn.
	 */
	protected boolean callServiceBound;
	/**
	 * Most view references are static so that static methods such as updateBalances and
	 * updateCreditVisibility can reach them without an instance. onCreateView assigns them, so
	 * they point at the views of the latest creation; before the first creation they are null.
	 */
	protected static RelativeLayout tableRowMe;
	protected static RelativeLayout voicemailBoxLayout;
	protected static RelativeLayout customProgressMediaLayout;
	protected static RelativeLayout topUpLayout;
	private RelativeLayout keystoreManagerRow;
	protected static LinearLayout balancesLayout;
	protected static RelativeLayout subscriptionsLayout;
	protected static LinearLayout subscriptionsDivider;
	protected static RelativeLayout rentNumberLayout;
	protected static RelativeLayout ratesLayout;
	protected static RelativeLayout blockchainLayout;
	static protected TextView voxAmountText;

	protected static RelativeLayout webClientLayout;

	protected static RelativeLayout linkSimLayout;
	protected static RelativeLayout inviteLayout;
	protected static RelativeLayout settingsLayout;
	protected static RelativeLayout shareLayout;
	protected static RelativeLayout giftCentreLayout;

	protected static RelativeLayout linkAccountsLayout;
	protected static LinearLayout linkAccountsDivider;
	protected static LinearLayout stickerSpacer;
	protected static RelativeLayout stickersLayout;
	protected static LinearLayout giftCentreDivider;
	protected static RelativeLayout optionsLayout;
	protected static RelativeLayout friendlyNameLayout;
	protected static RelativeLayout socialStatusLayout;
	protected RelativeLayout profilePictureLayout;
	protected static RelativeLayout recordVoicemailLayout;
	protected static RelativeLayout listenVoicemailLayout;
	protected static RelativeLayout recordRingBackTuneLayout;
	protected static RelativeLayout listenRingBackTuneLayout;

	protected static LinearLayout bundlesDivider;
	protected static LinearLayout bundlesLayout;

	protected static TextView friendlyNameDisplay;
	protected static TextView socialStatusDisplay;
	protected static TextView friendlyNameText;
	protected static TextView socialStatusText;

	protected static TextView voicemailBoxText;
	protected static TextView listenVoicemailText;
	protected static TextView customProgressMediaText;
	protected static TextView listenRingBackTuneText;
	protected static TextView giftCentreLabelText;

	protected static TextView webClientLinkText;
	protected static TextView webClientStatusText;

	protected static ToggleButton showSponsorsToggle;
	protected static ToggleButton voicemailBoxToggle;
	protected static ToggleButton customProgressMediaToggle;

	protected static TextView chosenProgressMediaText;

	protected Button syncButton;
	protected Button findUsersButton;
	protected static Button showConversationsButton;

	/**
	 * Colors resolved from resources in onCreateView. updateBalances uses registeredRed for an
	 * unregistered account and the two row colors to mark the gift centre row when gifts are
	 * unseen.
	 */
	protected static int registeredGreen;
	protected static int registeredOrange;
	protected static int registeredRed;

	protected static int settingsRowColor;
	protected static int newGiftHighlightColor;

	/**
	 * Labels and page strings read from resources in each onCreateView; they keep the values of
	 * the latest creation.
	 */
	protected static String linkPageDisplay;
	protected static String linkPageUrl;
	protected static String countryCodeLabel;
	protected static String countryAreaCodeLabel;

	protected static String loginErrorText;
	protected static String appNumber;
	protected static String accountPageText;
	protected static String versionName;
	protected static String nameTooShortText;

	protected static TextView toggleOptionsBadge;
	protected static ImageView toggleOptionsBadgeNew;
	protected static TextView topUpBadge;
	protected static ImageView topUpBadgeNew;
	protected static TextView subscriptionsBadge;
	protected static ImageView subscriptionsBadgeNew;
	protected static TextView ratesBadge;
	protected static ImageView ratesBadgeNew;
	protected static TextView badgeText;

	protected static TextView userExtensionText;
	protected static TextView userStatusText;
	protected static Spinner callerIdSpinner;
	protected static TextView newMessagesText;
	protected static TextView creditBalanceText;
	protected static TextView creditExpiryText;
	protected static TextView giftBalanceText;
	protected static TextView giftBalanceExpiryText;
	protected static TextView smsBundleRemainingText;
	protected static TextView smsBundleExpiryText;
	protected static TextView versionText;
	protected static TextView userExtensionLabel;
	protected static TextView countryCodeTextView;
	protected static TextView serverIpText;
	protected static RelativeLayout creditLayout;
	protected static RelativeLayout giftCentreLabelsLayout;
	protected static RelativeLayout smsBundleLayout;
	protected static RelativeLayout giftCentreBundleLayout;
	protected static RelativeLayout noBundlesLayout;
	protected static RelativeLayout voxBonusLayout;
	/**
	 * showTopUpTutorial clears this flag, so the tutorial starts at most once while the class
	 * stays loaded, however often onResume runs.
	 */
	protected static boolean firstRun = true;
	/**
	 * Read from a boolean resource in onCreateView. It decides whether updateCreditVisibility
	 * shows the bonus row in place of the empty-credit rows, and it keeps the bundles section
	 * visible in onResume.
	 */
	protected static boolean voxBonusOn;

	protected ImageView profilePictureBackground;
	protected ImageView profilePictureOverlay;
	protected ImageView profilePicture;
	protected static ImageView newGiftImage;
	protected static ImageView downArrowImage;

	protected ToggleButton optionsToggle;

	protected static EditText echoTailLengthInput;
	protected static EditText echoDelayBufferSizeInput;

	protected static TextView shareText;

	protected static TextView stickersBadge;
	protected static ImageView stickersBadgeNew;
	protected static TextView settingsBadge;
	protected static ImageView settingsBadgeNew;

	/**
	 * Set to the fragment in onCreateView. updateBalances, cropImage and openAccountSettings use
	 * it, so it always refers to the latest fragment whose view was created.
	 */
	protected static SettingsFragment instance;

	/**
	 * Profile fields changed while the screen is open. onCreateView creates it empty,
	 * onActivityResult adds to it when a new profile picture is saved, and onPause drains it,
	 * asking the session to send metadata when it is not empty.
	 */
	EnumSet<ContactDisplayField> pendingUpdates;

	/**
	 * Handler for the custom progress media text. updateStatus calls its handleMessage directly
	 * instead of queuing a message.
	 */
	protected static final Handler statusHandler = new CustomMediaTextHandler(
			Looper.getMainLooper());

	/**
	 * refreshScreen queues messages on this handler, so they are handled on the main looper
	 * whichever thread queued them.
	 */
	static final Handler screenHandler = new PeriodicCheckHandler(
			Looper.getMainLooper());

	/**
	 * Redraws the account part of the screen from CallSignaling.userAccount and UserSettingsStore,
	 * in this order: gift highlight, extension, caller ID spinner, message count, the three
	 * balances with their time to expiry, and finally row visibility through
	 * updateCreditVisibility. It reads only static view fields, so onCreateView must have run
	 * first. Any exception, such as a null view or a badly formatted date, is logged and stops the
	 * redraw at that point, leaving the remaining views as they were.
	 */
	static void updateBalances() {
		try {
			int selectedIndex = 0;

			// Unseen gifts only change the row background color; the new-gift image is hidden in
			// both cases.
			if(UserSettingsStore.getBoolean(SettingKey.HasUnseenGifts)){
				newGiftImage.setVisibility(View.GONE);
				giftCentreLayout.setBackgroundColor(newGiftHighlightColor);
			}
			else{
				newGiftImage.setVisibility(View.GONE);
				giftCentreLayout.setBackgroundColor(settingsRowColor);
			}

			// -99 marks a user that is not registered yet
			if (CallSignaling.userAccount.getType() != -99) {
				userExtensionText.setText("+"
						+ CallSignaling.userAccount.getUserExt());
				// The list is cleared and rebuilt on every call, so entries never pile up across
				// refreshes.
				callerIds.clear();
				callerIdSpinner.setEnabled(true);
				downArrowImage.setVisibility(View.VISIBLE);

				// The stored caller ID is turned into a decimal string and compared, ignoring
				// case, with each prefix to find the spinner position to preselect.
				String cid = String.valueOf(UserSettingsStore
						.getLong(SettingKey.UserCID));
				List<String> virtualSimList = UserAccount
						.getVirtualSimPrefixes();

				// With two or more virtual SIM prefixes the user can choose. For example, prefixes
				// 441 and 442 with stored caller ID 442 give selectedIndex 1. With one prefix or
				// none, the only entry is the alias of the user's extension, and the spinner is
				// disabled and its arrow hidden.
				if (virtualSimList.size() > 1) {
					for (int i = 0; i < virtualSimList.size(); i++) {
						String id = virtualSimList.get(i);
						callerIds.add(id);
						if (cid.equalsIgnoreCase(id))
							selectedIndex = i;
					}
				} else {
					callerIds.add(String.valueOf(Session
							.getAliasForUserExt(UserSettingsStore
									.getLong(SettingKey.UserExt))));
					callerIdSpinner.setEnabled(false);
					downArrowImage.setVisibility(View.GONE);
				}

				// A new adapter is set on each call so the spinner shows the rebuilt list.
				// requireNonNull throws when no fragment has been created yet, and the catch below
				// logs that.
				CallerIdAdapter adapter = new CallerIdAdapter(Objects.requireNonNull(instance));
				adapter.setDropDownViewResource(LayoutResources.spinner_caller_ids_textview);
				callerIdSpinner.setAdapter(adapter);
				callerIdSpinner.setSelection(selectedIndex);

				callerIdSpinner
						.setOnItemSelectedListener(new CallerIdSelectedListener());

				newMessagesText.setText(""
						+ CallSignaling.userAccount.getNewMessageCount());

				String value = CallSignaling.userAccount.getBalanceText();
				// For one specific global user name the balance shown is the stored minutes value,
				// not the account's balance text.
				if(Session.globalUserName.equals("Calloria")) {
					String balance = UserSettingsStore.getString(SettingKey.BalanceInMinutes);
					creditBalanceText.setText(balance);
				} else{
					creditBalanceText.setText(value);
				}

				// The raw stored strings are kept in giftBalance and smsRemaining because
				// updateCreditVisibility parses them again to pick which rows to show.
				String giftBalance = UserSettingsStore.getString(SettingKey.GiftCreditBalance);
				giftBalanceText.setText(giftBalance);
				String text;
				value = UserSettingsStore.getString(SettingKey.GiftCreditExpiryDate);
				// Expiry text falls back in three steps: whole days if daysUntil is positive, else
				// hours if hoursUntil is positive, else minutes. For example, an expiry 50 hours
				// after the day's reference shows 3 Days, one 90 minutes ahead shows 2 Hours, and
				// one 30 minutes ahead shows 30 Minutes. A blank value shows the no-expiry label.
				if (StringUtils.isNotBlank(value)){
					long days = daysUntil(value);
					if(days > 0){
						String interval = " " + Strings.Days;
						text = days + interval;
					}
					else {
						long hours = hoursUntil(value);
						if(hours > 0){
							String interval = " " + Strings.Hours;
							text = hours + interval;
						}
						else {
							hours = minutesUntil(value);
							String interval = " " + Strings.Minutes;
							text = hours + interval;
						}
					}
				}
				else
					text = Strings.NoExpiry;
				giftBalanceExpiryText.setText(text);

				// Same day, hour and minute fallback as above, for the main credit expiry.
				value = UserSettingsStore.getString(SettingKey.MainCreditExpiryDate);
				if (StringUtils.isNotBlank(value)){
					long days = daysUntil(value);
					if(days > 0){
						String interval = " " + Strings.Days;
						text = days + interval;
					}
					else {
						long hours = hoursUntil(value);
						if(hours > 0){
							String interval = " " + Strings.Hours;
							text = hours + interval;
						}
						else {
							hours = minutesUntil(value);
							String interval = " " + Strings.Minutes;
							text = hours + interval;
						}
					}
				}
				else
					text = Strings.NoExpiry;
				creditExpiryText.setText(text);

				String smsRemaining = UserSettingsStore.getString(SettingKey.SMSBundleRemaining);
				smsBundleRemainingText.setText(smsRemaining);

				// Same fallback again, for the SMS bundle expiry.
				value = UserSettingsStore.getString(SettingKey.SMSBundleExpiryDate);
				if (StringUtils.isNotBlank(value)){
					long days = daysUntil(value);
					if(days > 0){
						String interval = " " + Strings.Days;
						text = days + interval;
					}
					else {
						long hours = hoursUntil(value);
						if(hours > 0){
							String interval = " " + Strings.Hours;
							text = hours + interval;
						}
						else {
							hours = minutesUntil(value);
							String interval = " " + Strings.Minutes;
							text = hours + interval;
						}
					}
				}
				else
					text = Strings.NoExpiry;
				smsBundleExpiryText.setText(text);

				// Runs after all texts are set, so a failure in the row logic still leaves the
				// updated texts on screen.
				updateCreditVisibility(giftBalance, smsRemaining);
				versionText.setText(versionName);
			} else {
				// An unregistered account only turns the status text red; every other view keeps
				// what it showed before.
				userStatusText.setTextColor(registeredRed);
			}
		} catch (Exception e) {
			Session.logError(TAG, "Unable to update screen.", e);
		}
	}

	/**
	 * Stores the two echo values typed in the options panel, but only while the session is not
	 * initialized. A positive number is saved. Zero or a negative number leaves the stored value
	 * untouched. Text that is not a whole number stores the fixed fallback instead. For example,
	 * "0" saves nothing and "abc" saves 800 as the tail length.
	 */
	private void saveAdvancedSettings() {
		if (!Session.isInitialized()) {
			try {
				int tailLength = Integer.parseInt(echoTailLengthInput.getText()
						.toString());
				if (tailLength > 0) {
					UserSettingsStore.setInt(SettingKey.EchoTailLength,
							tailLength);
				}
			} catch (NumberFormatException ex) {
				UserSettingsStore.setInt(SettingKey.EchoTailLength,
						800);
			}

			try {
				int delayBufferSize = Integer.parseInt(echoDelayBufferSizeInput
						.getText().toString());
				if (delayBufferSize > 0) {
					UserSettingsStore.setInt(SettingKey.EchoDelayBufferSize,
							delayBufferSize);
				}
			} catch (NumberFormatException ex) {
				UserSettingsStore.setInt(SettingKey.EchoDelayBufferSize,
						24);
			}
		}
	}

	/**
	 * Starts the geofence check task with no arguments and returns at once. The return value is
	 * always true; the task handles the outcome of the check itself, not the caller.
	 */
	private boolean GetGPS() {
		boolean retVal = true;
		new GeoFenceCheckTask(this, getActivity()).executeSafely(new String[0]);
		return retVal;
	}

	/**
	 * Parses a UTC timestamp of the form year-month-day hour:minute:second, with an optional
	 * fractional part after a dot that is dropped. The month is reduced by one because Calendar
	 * months start at zero. Text without a space, with too few parts or with non-numeric fields
	 * throws an unchecked exception, which updateBalances catches.
	 */
	public static Calendar parseDateTime(String dateTimeStr) {
		String[] dateTimeSplit = dateTimeStr.split(" ");
		String[] dateStr = dateTimeSplit[0].split("-");
		String[] timeStr = dateTimeSplit[1].split(":");

		final String YEAR = dateStr[0];
		final String MONTH = dateStr[1];
		final String DATE = dateStr[2];

		final String HOURS = timeStr[0];
		final String MINUTES = timeStr[1];
		final String SECONDS = timeStr[2].split("\\.")[0];

		// Built in UTC so the fields are read as UTC, matching the UTC now used by daysUntil,
		// hoursUntil and minutesUntil.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(Integer.parseInt(YEAR), Integer.parseInt(MONTH) - 1,
				Integer.parseInt(DATE), Integer.parseInt(HOURS),
				Integer.parseInt(MINUTES), Integer.parseInt(SECONDS));
		return cal;
	}

	/**
	 * Badge ids: 1 options, 2 top up, 3 subscriptions, 4 rates, 5 stickers, 6 settings. Any other
	 * value hides nothing but still goes to Session.deleteUiHighlight. The id is also the tap's
	 * action code, sent with the next registration.
	 */
	void hideBadge(int item) {
		// 1 options, 2 top up, 3 subscriptions, 4 rates, 5 stickers, 6 settings
		switch (item) {
			case 1:
				toggleOptionsBadgeNew.setVisibility(View.GONE);
				toggleOptionsBadge.setVisibility(View.GONE);
				break;
			case 2:
				topUpBadgeNew.setVisibility(View.GONE);
				topUpBadge.setVisibility(View.GONE);
				break;
			case 3:
				subscriptionsBadgeNew.setVisibility(View.GONE);
				subscriptionsBadge.setVisibility(View.GONE);
				break;
			case 4:
				ratesBadgeNew.setVisibility(View.GONE);
				ratesBadge.setVisibility(View.GONE);
				break;
			case 5:
				stickersBadgeNew.setVisibility(View.GONE);
				stickersBadge.setVisibility(View.GONE);
				break;
			case 6:
				settingsBadgeNew.setVisibility(View.GONE);
				settingsBadge.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		Session.deleteUiHighlight(item);
		RegistrationTask.addAction(item);
	}

	/**
	 * Chooses which balance rows are shown from the gift balance and SMS count strings. A balance
	 * of "unlimited", in any letter case, counts as credit. Any other balance is parsed as a
	 * float, and text that fails to parse counts as 0. An SMS count that fails to parse also
	 * counts as 0.
	 */
	protected static void updateCreditVisibility(String balance,
												 String smsRemaining) {
		boolean isUnlimited = false;
		float credit = 0;
		if (balance.toLowerCase().equals("unlimited")) {
			isUnlimited = true;
		} else {
			try {
				credit = Float.valueOf(balance);
			} catch (NumberFormatException ex) {
				credit = 0;
			}
		}
		// creditLT1 is true when there is no positive credit and the balance is not unlimited. For
		// example, "0", "-1" and "abc" give true, while "2.5" gives false.
		boolean creditLT1 = !(credit > 0) && !isUnlimited;
		int numSMS = 0;
		try {
			numSMS = Integer.valueOf(smsRemaining);
		} catch (NumberFormatException ex) {
		}

		// There are four outcomes. No credit with SMS left shows the labels and the SMS row. No
		// credit and no SMS shows the bonus row when voxBonusOn, otherwise the no-bundles row.
		// Credit without SMS shows the labels and the gift centre bundle. Credit with SMS shows
		// the bundle and the SMS row without labels. For example, balance "3" with SMS "0" takes
		// the third path.
		if (creditLT1 || numSMS <= 0) {
			if (creditLT1) {
				if (numSMS > 0) {
					giftCentreLabelsLayout.setVisibility(View.VISIBLE);
					giftCentreBundleLayout.setVisibility(View.GONE);
					smsBundleLayout.setVisibility(View.VISIBLE);
					noBundlesLayout.setVisibility(View.GONE);
					voxBonusLayout.setVisibility(View.GONE);
				} else if (voxBonusOn) {
					voxBonusLayout.setVisibility(View.VISIBLE);
					smsBundleLayout.setVisibility(View.GONE);
					noBundlesLayout.setVisibility(View.GONE);
					giftCentreBundleLayout.setVisibility(View.GONE);
					giftCentreLabelsLayout.setVisibility(View.GONE);
					giftCentreLayout.setVisibility(View.GONE);
				} else {
					giftCentreLabelsLayout.setVisibility(View.VISIBLE);
					giftCentreBundleLayout.setVisibility(View.GONE);
					smsBundleLayout.setVisibility(View.GONE);
					noBundlesLayout.setVisibility(View.VISIBLE);
					voxBonusLayout.setVisibility(View.GONE);
				}
			} else {
				giftCentreLabelsLayout.setVisibility(View.VISIBLE);
				giftCentreBundleLayout.setVisibility(View.VISIBLE);
				smsBundleLayout.setVisibility(View.GONE);
				noBundlesLayout.setVisibility(View.GONE);
			}
		} else {
			giftCentreLabelsLayout.setVisibility(View.GONE);
			giftCentreBundleLayout.setVisibility(View.VISIBLE);
			smsBundleLayout.setVisibility(View.VISIBLE);
			noBundlesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the no-app toast and returns false when no activity can handle the intent. pickMp3
	 * goes through here, while pickProfilePicture checks resolvability directly and so shows no
	 * toast.
	 */
	public static boolean canHandleIntent(Intent i) {
		boolean retVal = true;

		if (MainActivity.isIntentResolvable(i) == false) {
			MainActivity.showToast(Strings.NoAppAvailable);
			retVal = false;
		}

		return retVal;

	}

	/**
	 * Turns a file path into a short bracketed label for the chosen progress media text. It splits
	 * at the last slash, or at the last backslash when the path has no slash. A path with neither
	 * is returned unchanged, without brackets.
	 */
	public static String getDisplayFileName(String path) {
		int lastIndexOf = path.lastIndexOf("/");
		if (lastIndexOf == -1) {
			lastIndexOf = path.lastIndexOf("\\");
		}
		if (lastIndexOf != -1) {
			lastIndexOf++;
			String fileName = path.substring(lastIndexOf, path.length());
			// A file named progress_media.spx shows the default progress media label instead of
			// its own name.
			if (fileName.equals("progress_media.spx")) {
				path = "  [ " + Strings.DefaultProgressMedia + " ]";
			} else {
				// Names longer than 20 characters are cut to their first 19. For example, a
				// 25-character name shows 19 characters between the brackets, while a 20-character
				// name is shown whole. Both label forms start with two spaces.
				path = "  [" + (fileName.length() > 20 ? fileName.substring(0, 19) : fileName) + "]";
			}
		}
		return path;
	}

	/**
	 * Counts whole days to the expiry and adds one to any positive count, so part of a day counts
	 * as a full day. The reference is the current UTC time with only its hour field set to 0. For
	 * example, an expiry 50 hours after that reference gives 2 whole days, which is returned as 3.
	 */
	private static long daysUntil(String value) {
		long retVal = 0;
		Calendar cal = SettingsFragment.parseDateTime(value);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		now.set(Calendar.HOUR_OF_DAY, 0);
		long todayMills = now.getTimeInMillis();
		long expiryMills = cal.getTimeInMillis();
		// A date already in the past gives zero or a negative count, so the caller falls through
		// to hours.
		retVal = TimeUnit.MILLISECONDS.toDays(expiryMills - todayMills);
		if (retVal > 0)
			retVal = retVal + 1;
		return retVal;
	}

	/**
	 * Counts whole hours from now to the expiry and adds one to a positive count. For example, 90
	 * minutes ahead gives 1, returned as 2. Less than an hour ahead gives 0, which sends
	 * updateBalances on to minutesUntil.
	 */
	private static long hoursUntil(String value) {
		long retVal = 0;
		Calendar cal = SettingsFragment.parseDateTime(value);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long todayMills = now.getTimeInMillis();
		long expiryMills = cal.getTimeInMillis();
		retVal = TimeUnit.MILLISECONDS.toHours(expiryMills - todayMills);
		if (retVal > 0)
			retVal = retVal + 1;
		return retVal;
	}

	/**
	 * Last step of the expiry fallback. It is used only after hoursUntil returned 0 or less, so
	 * its result lies between 0 and 59.
	 */
	private static long minutesUntil(String value) {
		long retVal = 0;
		Calendar cal = SettingsFragment.parseDateTime(value);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long todayMills = now.getTimeInMillis();
		long expiryMills = cal.getTimeInMillis();
		// Minutes are not rounded up. Less than a minute apart, or a date already past, shows as
		// "0" minutes.
		retVal = Math.max(0, TimeUnit.MILLISECONDS.toMinutes(expiryMills - todayMills));
		return retVal;
	}

	/**
	 * badgeText is null until onCreateView has run, so the session badge count is cleared only
	 * once the view exists.
	 */
	public static void clearSponsorsBadge() {
		if (badgeText != null) {
			Session.clearBadgeCount();
			badgeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Calls the handler's handleMessage directly, so the update runs at once on the calling thread
	 * instead of being queued on the main looper. Nothing happens before onCreateView has set
	 * chosenProgressMediaText.
	 */
	public static void updateStatus() {
		try {
			Message msg = new Message();
			msg.obj = "";
			if (chosenProgressMediaText != null) {
				statusHandler.handleMessage(msg);
			}
		} catch (Exception ex) {
			Session.logError(TAG, "Exception UpdatingStatus.", ex);
		}
	}

	/**
	 * Queues an empty message on screenHandler, so the redraw happens later on the main looper and
	 * can be requested from any thread. Before the first view creation userStatusText is null and
	 * nothing is queued.
	 */
	public static void refreshScreen() {
		try {
			if (userStatusText != null && screenHandler != null) {
				Message msg = new Message();
				screenHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			Session.logError(TAG, "Exception updating screen.", ex);
		}
	}

	/**
	 * Passes each new-item badge, both the image and the count view, to MainActivity so it can
	 * decide what each one shows. The views come from the latest onCreateView.
	 */
	public static void updateNewItemBadges(){
		MainActivity.UpdateNewItemBadges(toggleOptionsBadgeNew);
		MainActivity.UpdateNewItemBadges(toggleOptionsBadge);
		MainActivity.UpdateNewItemBadges(topUpBadgeNew);
		MainActivity.UpdateNewItemBadges(topUpBadge);
		MainActivity.UpdateNewItemBadges(subscriptionsBadgeNew);
		MainActivity.UpdateNewItemBadges(subscriptionsBadge);
		MainActivity.UpdateNewItemBadges(ratesBadgeNew);
		MainActivity.UpdateNewItemBadges(ratesBadge);
		MainActivity.UpdateNewItemBadges(stickersBadgeNew);
		MainActivity.UpdateNewItemBadges(stickersBadge);
		MainActivity.UpdateNewItemBadges(settingsBadgeNew);
		MainActivity.UpdateNewItemBadges(settingsBadge);
	}

	/**
	 * Only queues a redraw through refreshScreen; the exception it catches is already caught
	 * inside refreshScreen.
	 */
	public static void loadDetails() {
		try {
			refreshScreen();
		} catch (Exception ex) {
			Session.logError(TAG, "LoadDetails", ex);
		}
	}

	/**
	 * Unbinds only when a bind was requested, then clears the flag so a second call does nothing.
	 * onPause calls it.
	 */
	void unbindCallService() {
		if (callServiceBound) {
			getActivity().unbindService(this.callServiceConnection);
			callServiceBound = false;
		}
	}

	/**
	 * Only unchecks the toggle; the stored progress media path is not touched here.
	 */
	public void uncheckProgressMedia() {
		customProgressMediaToggle.setChecked(false);
	}

	/**
	 * When GPS zones are set, the GPS lookup takes over the top-up flow, and opens the top-up
	 * (openTopUp) only outside every zone.
	 */
	public void CreditTopUp() {
		String gpsData = UserSettingsStore.getString(
				SettingKey.RestrictedGPSZones);
		if (StringUtils.isNotEmpty(gpsData)) {
			GetGPS();
		} else {
			openTopUp();
		}
	}

	/** Opens the voucher top-up, or the choice of top-ups with the credit's expiry. */
	void openTopUp() {
		if (MainActivity.voucherTopUpOnly) {
			Intent intent = new Intent(getActivity(),
					VoucherTopUpActivity.class);
			startActivity(intent);
		} else {
			// Passes the expiry text now on screen, so it reflects the last updateBalances run,
			// not a fresh read from settings.
			String expiry = (String) SettingsFragment.creditExpiryText.getText().toString();
			Intent intent = new Intent(getActivity(),
					SelectTopUpActivity.class);
			intent.putExtra("creditExpiryValue", expiry);
			startActivity(intent);
		}
	}

	/**
	 * For speaker accounts, hides the gift centre, voicemail and ring-back rows. onResume calls it
	 * each time; nothing here shows those rows again when the flag is false.
	 */
	protected void hideSections() {
		if (Session.isSpeaker) {
			giftCentreLayout.setVisibility(View.GONE);
			recordVoicemailLayout.setVisibility(View.GONE);
			listenVoicemailLayout.setVisibility(View.GONE);
			recordRingBackTuneLayout.setVisibility(View.GONE);
			listenRingBackTuneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a chooser for any image type, and the result comes back to onActivityResult under
	 * request code 12302. When no app can pick an image, nothing happens and no toast is shown.
	 */
	public void pickProfilePicture(View view) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		if (MainActivity.isIntentResolvable(intent)) {
			startActivityForResult(
					Intent.createChooser(intent, Strings.SelectPicture),
					12302);
		}
	}

	/**
	 * Prepares profile_picture.png in the images directory as the crop destination and starts a
	 * square crop capped at 300 by 300 pixels, themed with the top navigation color. The crop
	 * result arrives in onActivityResult under UCrop.REQUEST_CROP. Returns true once the crop
	 * screen has started. It returns false only when preparing the file throws IOException, and
	 * the caller then saves the picture uncropped.
	 */
	public boolean cropImage(Uri source) {
		boolean retVal = false;
		try {
			MediaStorage.createFileIfMissing(MediaStorage.getImagesDir(),
					"profile_picture.png");
			Uri destination = Uri.fromFile(new File(
					MediaStorage.getImagesDir() + "profile_picture.png"));
			UCrop.Options options = new UCrop.Options();
			options.setStatusBarColor(getResources().getColor(ColorResources.TopNavColor));
			options.setToolbarColor(getResources().getColor(ColorResources.TopNavColor));
			options.setActiveWidgetColor(getResources().getColor(ColorResources.TopNavColor));
			options.withAspectRatio(1.0F, 1.0F);
			options.withMaxResultSize(300, 300);
			options.setToolbarTitle(Strings.CropPicture);

			UCrop.of(source, destination).withOptions(options)
					.start(getActivity(), instance);

			retVal = true;

		} catch (IOException ex) {
			Session.logError(TAG, "Failed to crop image.", ex);
		}

		return retVal;
	}

	/**
	 * Signs a value by hashing it with the three terminal PINs and the user PIN from settings, and
	 * returns the digest as hex. If the hash algorithm is unavailable, the error is logged and an
	 * empty string is returned, so the request goes out with an empty signature.
	 */
	protected String signRequest(String url) {
		String retVal = "";
		long key1 = UserSettingsStore.getLong(SettingKey.TerminalPin1);
		long key2 = UserSettingsStore.getLong(SettingKey.TerminalPin2);
		long key3 = UserSettingsStore.getLong(SettingKey.TerminalPin3);
		long key4 = UserSettingsStore.getLong(SettingKey.UserPIN);

		try {
			retVal = HexEncoder.encode(Digests.hashStringDefault(url, key1, key2, key3,
					key4));
		} catch (NoSuchAlgorithmException ex) {
			Session.logError(TAG, "Unable to sign request", ex);
		}

		return retVal;
	}

	/**
	 * Hides the link accounts row and its divider together. onResume chooses between this method
	 * and showLinkAccounts on each resume.
	 */
	protected void hideLinkAccounts() {
		linkAccountsLayout.setVisibility(View.GONE);
		linkAccountsDivider.setVisibility(View.GONE);
	}

	/**
	 * The dialog gets the fragment and the activity along with its title and message; saving the
	 * new name is left to the dialog.
	 */
	public void editFriendlyName(View view) {
		new FriendlyNameDialog(this, getActivity(), Strings.FriendlyNameDialogTitle,
				Strings.FriendlyNameDialogMessage).show();
	}

	/**
	 * Linking accounts is not offered yet, as the row's own listener says.
	 */
	protected void onLinkAccountsClick(View view) {
		new UnderDevelopmentListener(this).onClick(view);
	}

	protected void showLinkAccounts() {
		linkAccountsLayout.setVisibility(View.VISIBLE);
		linkAccountsDivider.setVisibility(View.VISIBLE);
	}

	public void editSocialStatus(View view) {
		new SocialStatusDialog(this, getActivity(), Strings.SocialStatusDialogTitle,
				Strings.SocialStatus).show();
	}

	/**
	 * Posts the toast through the main-looper handler, so this method can be called from any
	 * thread.
	 */
	public void postStatus(String text) {
		Runnable task = new ToastRunnable(this, text);
		handler.post(task);
	}

	protected void onCreateExtra() {
	}

	/**
	 * Builds the subscriptions page address from the page resource and a query holding the
	 * extension, terminal ID and default locale. Only the query, including its leading question
	 * mark, is signed, and the signature is appended as the sig parameter. For example, the query
	 * ?cli=100&terminalId=T1&lang=en_US becomes that same text followed by &sig= and its hex
	 * signature.
	 */
	protected void openSubscriptions(View view) {
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		String terminalId = UserSettingsStore.getString(SettingKey.TerminalID);
		String lang = Locale.getDefault().toString();
		String pageUrl = getString(StringResourceIds.subscriptions_page);
		String title = getResources()
				.getString(StringResourceIds.Text_Settings_Subscriptions);
		String query = "?cli=" + userExt + "&terminalId=" + terminalId + "&lang=" + lang;
		String signedQuery = query + "&sig=" + signRequest(query);
		String url = pageUrl + signedQuery;
		MainActivity.showWebPage(getActivity(), title, url);
	}

	protected void onCreateFeature() {
	}

	public void openSettingsMain(View view) {
		startActivity(new Intent(view.getContext(), SettingsMainActivity.class));
	}

	/**
	 * Switches between the options panel and the profile picture, based on whether the panel is
	 * currently GONE. Showing one always hides the other.
	 */
	protected void toggleOptions() {
		if (optionsLayout.getVisibility() == View.GONE) {
			showOptions();
		} else {
			hideOptions();
		}
	}

	protected void showOptions() {
		optionsLayout.setVisibility(View.VISIBLE);
		profilePictureLayout.setVisibility(View.GONE);
	}

	protected void hideOptions() {
		optionsLayout.setVisibility(View.GONE);
		profilePictureLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for an audio file of type audio/mpeg3, and the result comes back under request code
	 * 12303. If no app can handle the request, canHandleIntent shows a toast and no chooser opens.
	 */
	public void pickMp3() {
		Intent intent = new Intent();
		intent.setType("audio/mpeg3");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		if (canHandleIntent(intent)) {
			startActivityForResult(
					Intent.createChooser(intent, Strings.SelectAudio),
					12303);
		}
	}

	/**
	 * Starts the tutorial and clears firstRun so onResume does not start it again. After 10
	 * seconds it runs ShowFlagRunnable on a newly created single-thread scheduler, which is a
	 * background thread, not the UI thread.
	 */
	public void showTopUpTutorial() {
		Intent intent = new Intent(getActivity(), TopUpTutorialActivity.class);
		startActivity(intent);
		firstRun = false;
		ScheduledExecutorService scheduler = Executors
				.newSingleThreadScheduledExecutor();
		scheduler.schedule(new ShowFlagRunnable(this), 10, TimeUnit.SECONDS);
	}

	/**
	 * Fills the options panel from stored settings and unchecks the options toggle on every
	 * resume. A failure, for example before the views exist, is logged and the remaining fields
	 * are skipped.
	 */
	protected void loadAdvancedSettings() {
		try {
			this.optionsToggle.setChecked(false);
			echoTailLengthInput.setText(""
					+ UserSettingsStore.getInt(SettingKey.EchoTailLength));
			echoDelayBufferSizeInput.setText(""
					+ UserSettingsStore.getInt(SettingKey.EchoDelayBufferSize));

			boolean showAds = UserSettingsStore.getBoolean(
					SettingKey.ShowSponsorOffers);
			showSponsorsToggle.setChecked(showAds);
		} catch (Exception ex) {
			Session.logError(TAG, "Exception loading advanced settings", ex);
		}
	}

	/**
	 * Handles three results: audio for custom progress media under 12303, an image for the profile
	 * picture under 12302, and the cropped image from UCrop. The first two branches go by request
	 * code alone and treat null data as a cancel. The crop branch also needs RESULT_OK. A crop
	 * error reaches the last branch whatever its request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 12303) {
			if (data != null) {

				// The path is resolved in up to three steps, each replacing the one before when it
				// gives a non-null value: first the URI's own path, then CallUtils, then the
				// session's media path on API 19 and above.
				Uri uri = data.getData();
				String filePath = uri.getPath();

				String temp = CallUtils.getPathFromUri(getActivity(), uri);
				if (temp != null) {
					filePath = temp;
				}
				if (Build.VERSION.SDK_INT >= 19) {
					String mediaPath = Session.getMediaPath(getActivity(),
							uri);
					if (mediaPath != null) {
						filePath = mediaPath;
					}
				}
				File checkFile = new File(filePath);
				// A path that does not exist changes nothing: neither the toggle nor the stored
				// value.
				if (checkFile.exists()) {
					// The check is case-sensitive and runs on the whole absolute path. For
					// example, song.mp3 and tone.spx pass, while song.MP3 and song.wav are
					// rejected, which unchecks the toggle and shows an invalid-file dialog.
					if (!(checkFile.getAbsolutePath().endsWith(".mp3") || checkFile
							.getAbsolutePath().endsWith(".spx"))) {
						customProgressMediaToggle.setChecked(false);
						OkDialog dialog = new OkDialog(getActivity(),
								Strings.InvalidFileTitle,
								Strings.InvalidFileMessage);
						dialog.show();
					} else {
						// Only a valid file replaces the stored choice and the label under the
						// toggle.
						UserSettingsStore.setString(
								SettingKey.ChosenCustomProgressMedia,
								filePath);
						chosenProgressMediaText
								.setText(getDisplayFileName(filePath));
					}
				}
			} else {
				// A cancelled picker returns no data, and that unchecks the toggle.
				customProgressMediaToggle.setChecked(false);
			}
		} else if (requestCode == 12302) {
			if (data != null) {

				Uri uri = data.getData();
				String filePath = uri.getPath();

				String temp = CallUtils.getPathFromUri(getActivity(), uri);
				if (temp != null) {
					filePath = temp;
				}
				if (Build.VERSION.SDK_INT >= 19) {
					String mediaPath = Session.getMediaPath(getActivity(),
							uri);
					if (mediaPath != null) {
						filePath = mediaPath;
					}
				}
				File checkFile = new File(filePath);
				// The file size is checked before any processing. A file reported as too large for
				// the available memory only shows an alert.
				long fileSize = checkFile.length();

				if (MessagesActivity.hasEnoughMemory(fileSize) == false) {
					MainActivity.showAlert(this, Strings.FileTooLarge);
				} else {
					// Cropping is tried first. When the crop starts, this branch stops and the
					// crop result branch below finishes the job. Only when the crop could not
					// start is the picture scaled to 200 and saved uncropped here.
					boolean cropped = cropImage(uri);
					if (!cropped) {
						Bitmap original = DataMessageUploader.loadScaledBitmap(
								filePath, 200);
						File profileFile = new File(
								MediaStorage.getImagesDir(),
								"profile_picture.png");
						// The old file is deleted before writing so the new bytes replace it. A
						// write failure is logged, but the picture is still shown and the upload
						// still runs.
						if (profileFile.exists()) {
							profileFile.delete();
						}

						try {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							original.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] bytes = stream.toByteArray();
							MediaStorage.writeBytesToFile(
									MediaStorage.getImagesDir(),
									"profile_picture.png", bytes);

						} catch (Exception ex) {
							Session.logError(TAG,
									"Failed to save profile picture: ", ex);
						}

						// The same bitmap feeds both the rounded picture and the blurred
						// background, with the same overlay alpha rule as in onCreateView.
						Bitmap bitmap = Session.createRoundedBitmap(original);

						profilePicture.setImageBitmap(bitmap);
						bitmap = Session.blurBitmap(getActivity(), original);
						profilePictureBackground.setImageBitmap(bitmap);
						if (Build.VERSION.SDK_INT < 19) {
							profilePictureOverlay.setAlpha((float) 0.85);
						} else {
							profilePictureOverlay.setAlpha((float) 0.5);
						}

						// Uploads the file from the images directory under the user's extension,
						// not the bitmap held in memory.
						Session.uploadMedia(
								getActivity(),
								UserSettingsStore
										.getLong(SettingKey.UserExt),
								MediaStorage.getImagesDir()
										+ "profile_picture.png", "CONTACT");
						// An EnumSet holds each field at most once. onPause turns a non-empty set
						// into one request to send metadata.
						if (!pendingUpdates
								.contains(ContactDisplayField.ProfilePicture)) {
							pendingUpdates.add(ContactDisplayField.ProfilePicture);
						}
					}
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			if (data != null) {

				// The output URI is the profile_picture.png destination chosen in cropImage. The
				// same path resolution, size check, save, display and upload steps then run as for
				// an uncropped pick.
				Uri uri = UCrop.getOutput(data);
				String filePath = uri.getPath();

				String temp = CallUtils.getPathFromUri(getActivity(), uri);
				if (temp != null) {
					filePath = temp;
				}
				if (Build.VERSION.SDK_INT >= 19) {
					String mediaPath = Session.getMediaPath(getActivity(), uri);
					if (mediaPath != null) {
						filePath = mediaPath;
					}
				}
				File checkFile = new File(filePath);
				long fileSize = checkFile.length();

				if (MessagesActivity.hasEnoughMemory(fileSize) == false) {
					MainActivity.showAlert(this, Strings.FileTooLarge);
				} else {
					Bitmap cropped = DataMessageUploader.loadScaledBitmap(
							filePath, 200);
					File profileFile = new File(
							MediaStorage.getImagesDir(),
							"profile_picture.png");
					if (profileFile.exists()) {
						profileFile.delete();
					}

					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] bytes = stream.toByteArray();
						MediaStorage.writeBytesToFile(
								MediaStorage.getImagesDir(),
								"profile_picture.png", bytes);

					} catch (Exception ex) {
						Session.logError(TAG,
								"Failed to save cropped profile picture: ",
								ex);
					}

					Bitmap bitmap = Session.createRoundedBitmap(cropped);
					profilePicture.setImageBitmap(bitmap);
					bitmap = Session.blurBitmap(getActivity(), cropped);
					profilePictureBackground.setImageBitmap(bitmap);
					if (Build.VERSION.SDK_INT < 19) {
						profilePictureOverlay.setAlpha((float) 0.85);
					} else {
						profilePictureOverlay.setAlpha((float) 0.5);
					}

					Session.uploadMedia(
							getActivity(),
							UserSettingsStore
									.getLong(SettingKey.UserExt),
							MediaStorage.getImagesDir()
									+ "profile_picture.png", "CONTACT");
					if (!pendingUpdates
							.contains(ContactDisplayField.ProfilePicture)) {
						pendingUpdates.add(ContactDisplayField.ProfilePicture);
					}
				}

			}
		} else if (resultCode == UCrop.RESULT_ERROR) {
			// Only the error is logged; the profile picture and pendingUpdates stay as they were.
			Throwable cropError = UCrop.getError(data);
			MediaStorage.logThrowable(TAG, "Error in cropping image.",cropError);
		}
	}

	/**
	 * Inflates the settings layout, stores its views in the fields, reads flags from
	 * UserSettingsStore and resources to show or hide rows, wires each row to its listener and
	 * finally queues a redraw. Any exception inside the try is logged, so a failure part way
	 * leaves the remaining fields unassigned by this call, and the static methods that use them
	 * then fail and log as well.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(LayoutResources.settings, container, false);
		try {
			// Created first so that onPause and onActivityResult find a set once the view exists.
			pendingUpdates = EnumSet.noneOf(ContactDisplayField.class);
			// Set before the views are looked up, so code reached from here through the static
			// methods can already use it.
			instance = this;
			tableRowMe = (RelativeLayout) view.findViewById(ViewIds.tableRowMe);
			voicemailBoxLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowVoicemailBox);
			customProgressMediaLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowCustomProgressMedia);
			topUpLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowTopUp);
			balancesLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutBalances);
			subscriptionsLayout = (RelativeLayout) view
					.findViewById(ViewIds.tableRowSubscriptions);
			subscriptionsDivider = (LinearLayout) view
					.findViewById(ViewIds.linearLayoutDividerSubscriptions);
			giftCentreLabelText = (TextView) view.findViewById(ViewIds.textViewGiftCentreLabel);
			linkAccountsLayout = (RelativeLayout) view
					.findViewById(ViewIds.tableRowLinkAccounts);
			linkAccountsDivider = (LinearLayout) view
					.findViewById(ViewIds.linkAccountsDivider);

			// The "me" row is made visible only for one specific package name; otherwise it keeps
			// its layout visibility.
			if (Session.packageName.equals("com.example.dialer")) {
				tableRowMe.setVisibility(View.VISIBLE);
			}
			// The ShowBundles flag also picks the gift centre label, with or without bundles in
			// its text.
			if (UserSettingsStore.getBoolean(SettingKey.ShowBundles)) {
				subscriptionsLayout.setVisibility(View.VISIBLE);
				subscriptionsDivider.setVisibility(View.VISIBLE);
				giftCentreLabelText
						.setText(Strings.GiftCentreAndBundles);
			} else {
				subscriptionsLayout.setVisibility(View.GONE);
				subscriptionsDivider.setVisibility(View.GONE);
				giftCentreLabelText
						.setText(Strings.GiftCentre);
			}
			if (!UserSettingsStore.getBoolean(SettingKey.AllowVoicemailBoxFeature)) {
				voicemailBoxLayout.setVisibility(View.GONE);
			}
			if (!UserSettingsStore.getBoolean(SettingKey.AllowCustomProgressMedia)) {
				customProgressMediaLayout.setVisibility(View.GONE);
			}
			rentNumberLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowRentNumber);
			ratesLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowRates);
			blockchainLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowBlockchain);
			voxAmountText = (TextView) view.findViewById(ViewIds.textViewVoxAmount);
			voxAmountText
					.setText(UserSettingsStore.getString(SettingKey.VoxBonus));
			webClientLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowWebClient);
			webClientStatusText = (TextView) view.findViewById(ViewIds.webClientStatus);
			webClientLinkText = (TextView) view.findViewById(ViewIds.textViewWebClientLink);
			// The web client row and its link text follow one shared flag.
			if (UserSettingsStore.getBoolean(SettingKey.IsWebClientEnabled)) {
				webClientLayout.setVisibility(View.VISIBLE);
				webClientLinkText.setVisibility(View.VISIBLE);
			} else {
				webClientLayout.setVisibility(View.GONE);
				webClientLinkText.setVisibility(View.GONE);
			}
			// The connection status is made INVISIBLE rather than GONE, so it keeps its space in
			// the row.
			if (MessagesActivity.getWebQueueClient() != null
					&& MessagesActivity.getWebQueueClient().isConnected() == true) {
				webClientStatusText.setVisibility(View.VISIBLE);
			} else {
				webClientStatusText.setVisibility(View.INVISIBLE);
			}
			// The receiver is registered on every view creation, and nothing shown here
			// unregisters it.
			// Android 14 refuses a receiver of the app's own broadcasts that is not marked as such.
			if(getActivity() != null && Build.VERSION.SDK_INT >= 33) {
				getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.horizon-app.refreshSettings"), Context.RECEIVER_NOT_EXPORTED);
			} else if(getActivity() != null) {
				getActivity().registerReceiver(
						refreshReceiver,
						new IntentFilter("com.horizon-app.refreshSettings")
				);
			}

			linkSimLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowLinkSim);
			// The SIM linking row is offered only when linking is allowed and the stored state is
			// not Linked.
			boolean sim_link = UserSettingsStore.getBoolean(SettingKey.AllowSimLinking);
			if (sim_link && LinkState.fromCode(UserSettingsStore.getString(SettingKey.SimLinkingState))
					!= LinkState.Linked) {
				linkSimLayout.setVisibility(View.VISIBLE);
			} else {
				linkSimLayout.setVisibility(View.GONE);
			}
			inviteLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowInvite);
			settingsLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowSettings);
			shareLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowShare);
			giftCentreLayout = (RelativeLayout) view
					.findViewById(ViewIds.tableRowGiftCentre);

			stickerSpacer = (LinearLayout) view.findViewById(ViewIds.linearLayoutStickerSpacer);
			stickersLayout = (RelativeLayout) view.findViewById(ViewIds.tableRowStickers);
			shareText = (TextView) view.findViewById(ViewIds.textViewShare);

			giftCentreDivider = (LinearLayout) view
					.findViewById(ViewIds.linearLayoutDividerGiftCentre);
			creditLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutCredit);
			giftCentreBundleLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutGiftCentre);

			noBundlesLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutNoBundles);
			voxBonusLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutVoxBonus);
			this.optionsToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonOptions);
			optionsLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutOptions);
			friendlyNameLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutFriendlyName);
			socialStatusLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutUserSocialStatus);
			recordVoicemailLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutRecordVoicemail);
			listenVoicemailLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutListenToVoicemail);
			recordRingBackTuneLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutRecordRingBackTune);
			listenRingBackTuneLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutListenToRingBackTune);
			keystoreManagerRow = (RelativeLayout) view.findViewById(ViewIds.tableRowKeystoreManager);
			bundlesDivider = (LinearLayout) view
					.findViewById(ViewIds.linearLayoutDivider);
			bundlesLayout = (LinearLayout) view
					.findViewById(ViewIds.linearlayoutBundles);

			friendlyNameDisplay = (TextView) view
					.findViewById(ViewIds.textViewDisplayFriendlyName);
			socialStatusDisplay = (TextView) view
					.findViewById(ViewIds.textViewDisplayUserSocialStatus);
			friendlyNameText = (TextView) view
					.findViewById(ViewIds.textViewFriendlyName);
			socialStatusText = (TextView) view
					.findViewById(ViewIds.textViewUserSocialStatus);
			voicemailBoxText = (TextView) view.findViewById(ViewIds.textViewVoicemailBox);
			listenVoicemailText = (TextView) view
					.findViewById(ViewIds.textViewListenToVoicemail);
			customProgressMediaText = (TextView) view
					.findViewById(ViewIds.textViewCustomProgressMedia);
			listenRingBackTuneText = (TextView) view
					.findViewById(ViewIds.textViewListenToRingBackTune);
			listenRingBackTuneText = (TextView) view
					.findViewById(ViewIds.textViewListenToRingBackTune);
			listenVoicemailText = (TextView) view
					.findViewById(ViewIds.textViewListenToVoicemail);
			badgeText = (TextView) view.findViewById(ViewIds.textViewBadge);
			// The sponsor count badge starts hidden, and clearSponsorsBadge keeps it hidden on
			// each resume.
			badgeText.setVisibility(View.GONE);

			toggleOptionsBadge = (TextView) view
					.findViewById(ViewIds.toggleButtonOptionsBadge);
			toggleOptionsBadgeNew = (ImageView) view
					.findViewById(ViewIds.toggleButtonOptionsBadgeNew);
			topUpBadge = (TextView) view.findViewById(ViewIds.tableRowTopUpBadge);
			topUpBadgeNew = (ImageView) view.findViewById(ViewIds.tableRowTopUpBadgeNew);
			subscriptionsBadge = (TextView) view
					.findViewById(ViewIds.tableRowSubscriptionsBadge);
			subscriptionsBadgeNew = (ImageView) view
					.findViewById(ViewIds.tableRowSubscriptionsBadgeNew);
			ratesBadge = (TextView) view.findViewById(ViewIds.tableRowRatesBadge);
			ratesBadgeNew = (ImageView) view.findViewById(ViewIds.tableRowRatesBadgeNew);

			stickersBadge = (TextView) view.findViewById(ViewIds.tableRowStickersBadge);
			stickersBadgeNew = (ImageView) view.findViewById(ViewIds.tableRowStickersBadgeNew);
			settingsBadge = (TextView) view.findViewById(ViewIds.tableRowSettingsBadge);
			settingsBadgeNew = (ImageView) view.findViewById(ViewIds.tableRowSettingsBadgeNew);

			this.optionsToggle
					.setOnClickListener(new OptionsToggleClickListener(this));

			optionsLayout
					.setOnClickListener(new PlaceholderClickListener(this));
			friendlyNameLayout
					.setOnClickListener(new FriendlyNameClickListener(this));
			socialStatusLayout
					.setOnClickListener(new SocialStatusClickListener(this));
			recordVoicemailLayout
					.setOnClickListener(new RecordVoicemailClickListener(this));
			listenVoicemailLayout
					.setOnClickListener(new ListenVoicemailClickListener(this));
			recordRingBackTuneLayout
					.setOnClickListener(new RecordRingBackTuneClickListener(this));
			listenRingBackTuneLayout
					.setOnClickListener(new ListenRingBackTuneClickListener(this));

			profilePictureLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutProfilePicture);
			profilePicture = (ImageView) view.findViewById(ViewIds.imageViewProfilePicture);
			profilePictureBackground = (ImageView) view
					.findViewById(ViewIds.imageViewProfilePictureBackground);
			profilePictureOverlay = (ImageView) view
					.findViewById(ViewIds.imageViewProfilePictureBackgroundOverlay);
			friendlyNameText = (TextView) view
					.findViewById(ViewIds.textViewFriendlyName);
			socialStatusText = (TextView) view
					.findViewById(ViewIds.textViewUserSocialStatus);

			// friendlyNameText falls back to the default label when the stored name is empty,
			// while friendlyNameDisplay below shows the stored value as it is.
			String friendlyName = UserSettingsStore.getString(SettingKey.FriendlyName);
			String socialStatus = UserSettingsStore.getString(SettingKey.SocialStatus);
			socialStatusText.setText(socialStatus);

			if (StringUtils.isNotEmpty(friendlyName))
				friendlyNameText.setText(friendlyName);
			else {
				friendlyNameText
						.setText(Strings.DefaultFriendlyName);
			}

			// In voucher-only mode the line under the name shows the stored document number in
			// place of the social status.
			if (MainActivity.voucherTopUpOnly == true) {
				String docNo = UserSettingsStore
						.getString(SettingKey.DocumentNumber);
				socialStatusDisplay.setText(docNo);
			} else {
				socialStatusDisplay.setText(socialStatus);
			}

			socialStatusText
					.setText(Strings.SocialStatus);

			friendlyNameDisplay.setText(friendlyName);

			profilePicture
					.setOnClickListener(new CallSettingsClickListener(this));

			// Without a stored picture the views keep the layout defaults. With one, the blurred
			// copy goes to the background and the rounded copy to the picture, and the overlay
			// alpha is 0.85 below API 19 and 0.5 from API 19 on.
			Bitmap original = Session.loadProfilePicture(getActivity(),
					CallSignaling.userAccount.getUserExt());
			if (original != null) {
				Bitmap bitmap = Session.blurBitmap(getActivity(), original);
				profilePictureBackground.setImageBitmap(bitmap);
				bitmap = Session.createRoundedBitmap(original);
				profilePicture.setImageBitmap(bitmap);
				if (Build.VERSION.SDK_INT < 19) {
					profilePictureOverlay.setAlpha((float) 0.85);
				} else {
					profilePictureOverlay.setAlpha((float) 0.5);
				}
			}

			boolean usesGlobalCredit = UserSettingsStore.getBoolean(SettingKey.UsesGlobalPhoneCredit);

			boolean allowVouchers = UserSettingsStore.getBoolean(SettingKey.AllowVoucherTopUp);
			boolean allowInApp = UserSettingsStore.getBoolean(SettingKey.AllowInAppPurchases);
			boolean allowEcoTopUp = UserSettingsStore.getBoolean(SettingKey.AllowEcoCashTopUp);
			boolean allowCashUTopUp = UserSettingsStore.getBoolean(SettingKey.AllowCashUTopUp);

			// The top-up row is visible when at least one of the five top-up ways is enabled. For
			// example, allowing only vouchers gives a count of 1 and a visible row; allowing none
			// gives 0 and a hidden row.
			int totalCount = 0;
			if (usesGlobalCredit) {
				totalCount++;
			}
			if (allowVouchers) {
				totalCount++;
			}
			if (allowInApp) {
				totalCount++;
			}
			if (allowEcoTopUp) {
				totalCount++;
			}
			if (allowCashUTopUp) {
				totalCount++;
			}

			if (totalCount > 0) {
				topUpLayout.setVisibility(View.VISIBLE);
			} else {
				topUpLayout.setVisibility(View.GONE);
			}

			// When billing is off, this overrides the count above and hides every money-related
			// row.
			if (!CallSignaling.userAccount.billingEnabled) {
				topUpLayout.setVisibility(View.GONE);
				giftCentreLayout.setVisibility(View.GONE);
				ratesLayout.setVisibility(View.GONE);
				subscriptionsLayout.setVisibility(View.GONE);
				balancesLayout.setVisibility(View.GONE);
			}

			boolean suppressSponsored = UserSettingsStore.getBoolean(SettingKey.SupressDisplayOfSponsoredCalls);
			if (suppressSponsored && !voxBonusOn) {
				giftCentreLayout.setVisibility(View.GONE);
				giftCentreDivider.setVisibility(View.GONE);
			}

			// The app name is substituted into the share label's layout text at runtime.
			String shareString = shareText.getText().toString();
			shareText.setText(Session.replaceAppName(shareString));

			tableRowMe.setOnClickListener(new CallSettingsRunListener(this));
			topUpLayout
					.setOnClickListener(new CallSettingsCreditTopUpListener(this));
			subscriptionsLayout
					.setOnClickListener(new SubscriptionsClickListener(this));
			rentNumberLayout.setOnClickListener(new CallSettingsQListener(this));
			ratesLayout.setOnClickListener(new CallSettingsSListener(this));
			blockchainLayout.setOnClickListener(new CallSettingsTListener(this));
			webClientLayout.setOnClickListener(new LogoutClickListener(this));
			linkSimLayout.setOnClickListener(new LinkSimRowClickListener(this));
			inviteLayout.setOnClickListener(new CallSettingsWListener(this));
			settingsLayout.setOnClickListener(new SettingsRowClickListener(this));
			shareLayout.setOnClickListener(new CallSettingsXListener(this));
			giftCentreLayout.setOnClickListener(new GiftCentreRowClickListener(this));
			stickersLayout.setOnClickListener(new StickerStoreListener(this));
			linkAccountsLayout
					.setOnClickListener(new UnderDevelopmentListener(this));
			creditLayout.setOnClickListener(new CreditTopUpListener(this));
			giftCentreBundleLayout.setOnClickListener(new NoOpClickListener(this));

			syncButton = (Button) view.findViewById(ViewIds.buttonSync);
			countryCodeTextView = (TextView) view
					.findViewById(ViewIds.textViewCountryCodeLabel);
			serverIpText = (TextView) view.findViewById(ViewIds.editTextServerIp);
			echoTailLengthInput = (EditText) view
					.findViewById(ViewIds.editTextEchoTailLength);
			echoDelayBufferSizeInput = (EditText) view
					.findViewById(ViewIds.editTextEchoDelayBufferSize);

			giftCentreLabelsLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutGiftCentreLabels);
			smsBundleLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutSMSBundle);
			giftCentreBundleLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutGiftCentre);

			userExtensionText = (TextView) view
					.findViewById(ViewIds.textViewUserExtension);
			userStatusText = (TextView) view.findViewById(ViewIds.textViewUserStatus);
			callerIdSpinner = (Spinner) view.findViewById(ViewIds.spinnerCallerIDs);
			newMessagesText = (TextView) view.findViewById(ViewIds.textViewNewMessages);
			creditBalanceText = (TextView) view
					.findViewById(ViewIds.textViewCreditBalance);
			giftBalanceText = (TextView) view
					.findViewById(ViewIds.textViewGiftBalance);
			creditExpiryText = (TextView) view
					.findViewById(ViewIds.textViewCreditBalanceExpiry);
			giftBalanceExpiryText = (TextView) view
					.findViewById(ViewIds.textViewGiftBalanceExpiry);
			smsBundleRemainingText = (TextView) view
					.findViewById(ViewIds.textViewSMSBundleRemaining);
			smsBundleExpiryText = (TextView) view
					.findViewById(ViewIds.textViewSMSBundleExpiry);
			versionText = (TextView) view.findViewById(ViewIds.textViewVersion);

			newGiftImage = (ImageView) view.findViewById(ViewIds.imageViewNewGift);
			downArrowImage = (ImageView) view.findViewById(ViewIds.imageDownArrow);

			// Colors, the bonus flag and label strings are read into static fields here, so they
			// keep the values of the latest view creation.
			Resources res = getResources();
			registeredGreen = res.getColor(ColorResources.RegisteredGreen);
			registeredOrange = res.getColor(ColorResources.RegisteredOrange);
			registeredRed = res.getColor(ColorResources.RegisteredRed);
			settingsRowColor = res.getColor(ColorResources.SettingsRow);
			newGiftHighlightColor = res.getColor(ColorResources.NewGiftHighlight);
			voxBonusOn = res.getBoolean(BooleanIds.vox_bonus_on);

			linkPageDisplay = res.getString(StringResourceIds.link_page_display);
			linkPageUrl = res.getString(StringResourceIds.link_page_url);
			accountPageText = res.getString(StringResourceIds.account_page);
			countryCodeLabel = res.getString(StringResourceIds.Text_Country_Code);
			countryAreaCodeLabel = res.getString(StringResourceIds.Text_Country_Area_Code);
			loginErrorText = getString(StringResourceIds.Error_Login);
			nameTooShortText = res.getString(StringResourceIds.Text_Name_Too_Short);
			syncButton.setOnClickListener(new SyncClickListener(this));
			findUsersButton = (Button) view.findViewById(ViewIds.buttonFindUsers);
			findUsersButton.setOnClickListener(new ContactUploadListener(this));
			showConversationsButton = (Button) view
					.findViewById(ViewIds.buttonShowConversations);
			showConversationsButton.setOnClickListener(new MainUpdateListener(
					this));
			// The conversations button gets a listener but stays hidden, and the server address
			// field is shown read-only.
			showConversationsButton.setVisibility(View.GONE);
			serverIpText.setEnabled(false);
			appNumber = res.getString(StringResourceIds.Text_App_Number);
			appNumber = Session.replaceAppName(appNumber);
			userExtensionLabel = (TextView) view
					.findViewById(ViewIds.textViewUserExtensionLabel);
			userExtensionLabel.setText(appNumber);

			showSponsorsToggle = (ToggleButton) view
					.findViewById(ViewIds.toggleButtonShowSponsors);
			showSponsorsToggle
					.setOnClickListener(new SponsorOffersToggleListener(this));

			chosenProgressMediaText = (TextView) view
					.findViewById(ViewIds.textViewChosenCustomProgressMedia);

			customProgressMediaToggle = (ToggleButton) view
					.findViewById(ViewIds.toggleButtonCustomProgressMedia);

			customProgressMediaToggle
					.setOnClickListener(new CustomProgressMediaListener(this));

			String file = UserSettingsStore.getString(
					SettingKey.ChosenCustomProgressMedia);

			// A stored media path is kept only while its file still exists. A missing file or an
			// empty path clears the stored value and unchecks the toggle, so after this step the
			// setting does not point at a missing file.
			if (StringUtils.isNotEmpty(file)) {
				File checkFile = new File(file);

				if (checkFile.exists() == true) {
					chosenProgressMediaText.setText(getDisplayFileName(file));
					customProgressMediaToggle.setChecked(true);
				} else {
					chosenProgressMediaText.setText("");
					UserSettingsStore.setString(
							SettingKey.ChosenCustomProgressMedia, "");
					customProgressMediaToggle.setChecked(false);
				}
			} else {
				chosenProgressMediaText.setText("");
				UserSettingsStore.setString(SettingKey.ChosenCustomProgressMedia,
						"");
				customProgressMediaToggle.setChecked(false);
			}

			// The voicemail toggle starts from the stored flag, and its listener handles later
			// changes.
			boolean voicemailEnabled = UserSettingsStore.getBoolean(SettingKey.VoicemailBoxFeatureEnabled);
			voicemailBoxToggle = (ToggleButton) view
					.findViewById(ViewIds.toggleButtonVoicemailBox);
			voicemailBoxToggle
					.setOnClickListener(new VoicemailBoxToggleListener(this));
			voicemailBoxToggle.setChecked(voicemailEnabled);

			// versionName is read here and shown by updateBalances. getPackageInfo can throw
			// NameNotFoundException, which lands in the catch below.
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pInfo.versionName;

			// The last step queues a redraw through refreshScreen, so balances appear once the
			// main looper reaches that message.
			loadDetails();

		} catch (Exception ex) {
			Session.logError(TAG, "Error creating SettingsFragment", ex);

		}
		keystoreManagerRow.setOnClickListener(new KeystoreClickListener(this));
		// The keystore screen shows a stored wallet: the row is offered only while one is stored.
		keystoreManagerRow.setVisibility(StringUtils.isEmpty(UserSettingsStore.getString(SettingKey.KeystoreFile)) ? View.GONE : View.VISIBLE);
		return view;
	}

	/**
	 * Both objects are created with the fragment itself, before onCreateView. bindCallService and
	 * unbindCallService use the connection, and onCreateView registers the receiver.
	 */
	ServiceConnection callServiceConnection = new CallServiceConnection(this);
	private BroadcastReceiver refreshReceiver = new CallSettingsRefreshReceiver(this);

	/**
	 * arg2 is the spinner position and is looked up in callerIds. An entry that is not a whole
	 * number leaves the stored caller ID unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		try {
			Long cid = Long.parseLong(callerIds.get(arg2));
			UserSettingsStore.setLong(SettingKey.UserCID, cid);
		} catch (NumberFormatException ex) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * The order matters. Echo values are saved while the inputs still hold them, then the service
	 * is unbound, then any pending profile change is flagged for sending and the set cleared so it
	 * is sent only once. super.onPause runs last, even after a logged failure.
	 */
	@Override
	public void onPause() {
		try {
			saveAdvancedSettings();
			unbindCallService();
			boolean metaDataUpdated = pendingUpdates.size() > 0;
			if (metaDataUpdated)
				Session.markMetaDataNeedsToBeSent();
			pendingUpdates.clear();
		} catch (Exception ex) {
			Session.logError(TAG, "Error Pausing Settings.", ex);
		}

		super.onPause();
	}

	/**
	 * On each resume this binds the service, clears the refresh-completed flag, switches
	 * registration to the More mode, redraws the balances and the options panel, and recomputes
	 * the rows that depend on settings that may have changed while the screen was away.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bindCallService();

		UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
		RegistrationTask.setRegistrationMode(ActionType.More);
		MainActivity.refreshState();
		updateBalances();
		loadAdvancedSettings();
		hideSections();
		clearSponsorsBadge();
		// The tutorial shows only when top-up is required before use, it has not yet run while the
		// class is loaded, and the gift credit is empty.
		if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && firstRun
				&& Session.isGiftCreditEmpty()) {
			showTopUpTutorial();
		}

		// The social status display goes INVISIBLE rather than GONE, keeping its space, while the
		// row and the label go GONE.
		boolean enabled = UserSettingsStore.getBoolean(SettingKey.AllowHighBandwidthContent);
		if (enabled) {
			socialStatusLayout.setVisibility(View.VISIBLE);
			socialStatusDisplay.setVisibility(View.VISIBLE);
			socialStatusText.setVisibility(View.VISIBLE);
		} else {
			socialStatusLayout.setVisibility(View.GONE);
			socialStatusDisplay.setVisibility(View.INVISIBLE);
			socialStatusText.setVisibility(View.GONE);
		}

		// The sticker rows are only hidden here; nothing in this class shows them again.
		if (!CallSignaling.userAccount.isAllowed(MessageType.Sticker.getCode())) {
			stickerSpacer.setVisibility(View.GONE);
			stickersLayout.setVisibility(View.GONE);
		}
		// The bundles section is shown when bundles are enabled or the bonus flag is on, and
		// hidden only when both are off.
		if (!UserSettingsStore.getBoolean(SettingKey.ShowBundles) && !voxBonusOn) {
			bundlesLayout.setVisibility(View.GONE);
			bundlesDivider.setVisibility(View.GONE);
		} else {
			bundlesLayout.setVisibility(View.VISIBLE);
			bundlesDivider.setVisibility(View.VISIBLE);
		}

		updateNewItemBadges();

		// Linking accounts is offered only for two specific package names, and only while the
		// accounts are not yet linked.
		if ((Session.packageName
				.equals("com.example.roaming") || Session.packageName
				.equals("com.example.roaming.head"))
				&& !UserSettingsStore
				.getBoolean(SettingKey.AccountsLinked)) {
			showLinkAccounts();
		} else {
			hideLinkAccounts();
		}
	}

	public void openGiftCentreDialog() {
		MainActivity.showGiftCentreDialog(getActivity());
	}

	public void openAccountSettings() {
		MainActivity.showSettings(instance.getActivity());
	}

	public void openBundles() {
		MainActivity.showBundles(getActivity());
	}

	/**
	 * Opens the same web client scanner as openWebClientScanner.
	 */
	public void openShare() {
		MainActivity.showWebClientScanner(getActivity());
	}

	public void openWebClientScanner() {
		MainActivity.showWebClientScanner(getActivity());
	}

	public void openStickers() {
		MainActivity.showStickers(getActivity());
	}

	public void openSettings() {
		MainActivity.showSettings(getActivity());
	}

	/**
	 * The row that leads here is visible only while a keystore file is stored.
	 */
	public void openKeystore() {
		MainActivity.showKeystore(getActivity());
	}

	public void openGiftCentre() {
		Intent giftCentreActivity = new Intent(getActivity(),
				GiftCentreActivity.class);
		startActivity(giftCentreActivity);
	}

	/**
	 * Requests a bind with BIND_AUTO_CREATE and sets the flag as soon as the request is made, so a
	 * second call before unbindCallService does nothing.
	 */
	void bindCallService() {
		if (callServiceBound == false) {
			getActivity().bindService(
					new Intent(getActivity(), CallManager.class),
					callServiceConnection,
					Context.BIND_AUTO_CREATE);
			callServiceBound = true;
		}
	}

}
