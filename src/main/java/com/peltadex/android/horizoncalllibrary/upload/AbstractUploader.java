/*
 * Base for background message uploads: a subclass's doInBackground returns an Integer status, and
 * onPostExecute passes it to handleResult on the UI thread. handleResult records the outcome in
 * the session's message store and reports it to the web client. It then picks an error dialog or
 * popup from the server response or the status code, and refreshes the messages and settings
 * screens. The activity is held weakly, so a closed screen can be collected while the task runs.
 */
package com.peltadex.android.horizoncalllibrary.upload;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.SafeAsyncTask;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.dialogs.ErrorMessageResolver;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.node.NodeResponse;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

abstract public class AbstractUploader<Params, Progress, Result> extends
		SafeAsyncTask {
	private static final String CLASS_NAME = WebQueueClient.class.getName();
	protected long localMessageId;
	protected String recipient;
	protected String messageBody;
	protected String extraData;
	protected long threadId;
	protected boolean active = false;
	protected int attempts = 0;
	protected boolean uploading;
	/**
	 * Server reply set by subclasses; when it is a failure, handleResult acts on its error text
	 * instead of the numeric result.
	 */
	protected NodeResponse response;
	protected long groupId;
	/**
	 * get() may return null once the activity is gone, which makes every instanceof check in
	 * handleResult false.
	 */
	protected final WeakReference<Activity> activityRef;

	/**
	 * Status a subclass returns when a message exceeds the size limit; it leads to message status
	 * 6 and a size message shown in KB.
	 */
	protected byte maxBytesErrorCode = -120;
	
	/**
	 * handleResult matches short error messages against these codes by prefix.
	 */
	public static String ERROR_CODE_MINUS_3 = "-3";
	public static String ERROR_CODE_MINUS_11 = "-11";
	public static String ERROR_CODE_MINUS_14 = "-14";
	public static String ERROR_CODE_MINUS_15 = "-15";
	public static String ERROR_CODE_MINUS_16 = "-16";
	public static String ERROR_CODE_MINUS_17 = "-17";
	public static String ERROR_CODE_MINUS_18 = "-18";
	public static String ERROR_CODE_MINUS_19 = "-19";
	public static String DUPLICATE_MESSAGE_ID_ERROR = "Duplicate Message Id";
	public static String CANNOT_SEND_TYPE_ERROR = "You cannot send this type";

	private final ErrorMessageResolver errorParser;

	/**
	 * volatile, so a value set on one thread is seen by another; each read and write is logged.
	 */
	private volatile long webClientId;

	public AbstractUploader(Activity activity, long localMessageId, String to,
			String messageBody, String sentReference, long threadId, boolean active, int attempts) {
		activityRef = new WeakReference<Activity>(activity);

		this.localMessageId = localMessageId;
		this.recipient = to;
		this.messageBody = messageBody;
		this.extraData = sentReference;
		this.threadId = threadId;
		this.errorParser = new ErrorMessageResolver();
		this.active = active;
		this.attempts = attempts;
	}

	/**
	 * Success codes mark the message status 0 and not new, and report 200 to the web client; any
	 * other code is reported unchanged. A failure sets status 6 for -5 or the size error code and
	 * 4 for all others.
	 */
	protected void handleResult(Integer result) {
		if ((result == ResponseStatus.OK.getCode() || result == ResponseStatus.OK_ExtraCost.getCode())) {
			Session.updateMessageStatus(localMessageId, 0);
			Session.updateMessageIsNew(localMessageId, false);
			CallManager.markUpdateTime();
			MessagesActivity.sendSimpleMessageToWebClient(WebMessageType.MessageSent, recipient, threadId, 200,
					CallUtils.formatUtcTimestamp(Calendar.getInstance()));
			
		} else {
			MessagesActivity.sendSimpleMessageToWebClient(WebMessageType.MessageSent, recipient, threadId, result,
					CallUtils.formatUtcTimestamp(Calendar.getInstance()));
			if (result != -5 && result != this.maxBytesErrorCode) {
				Session.updateMessageStatus(localMessageId, 4);
			} else {
				Session.updateMessageStatus(localMessageId, 6);
			}

			// Response text takes priority. The reply's first line, or an empty string when there
			// are no lines, is resolved into short and full messages, and their prefixes choose
			// the action. The numeric result is used only when there is no failed response.
			if (response != null && response.getStatus().isFailure()) {

				String errorParam = response.getLines() != null
						&& response.getLines().size() > 0 ? (String) response.getLines().get(0) : "";
				String shortErrorMessage = errorParser.getShortErrorMessage(
						response.getStatus(), errorParam);
				String errorMessage = errorParser.getErrorMessage(
						response.getStatus(), errorParam);

				if (shortErrorMessage.startsWith(ERROR_CODE_MINUS_14) && this.activityRef.get() instanceof MessagesActivity) {
					MessagesActivity.showInvitePopup((MessagesActivity)this.activityRef.get(), localMessageId, recipient, messageBody, threadId);
				} else if (shortErrorMessage.startsWith(ERROR_CODE_MINUS_11) && this.activityRef.get() instanceof MessagesActivity) {
					MainActivity.showErrorMessage(this.activityRef.get(), errorMessage);
				} else if (shortErrorMessage.startsWith(ERROR_CODE_MINUS_18) ||
						   shortErrorMessage.startsWith(ERROR_CODE_MINUS_19)) {
					// nothing is shown for these codes
				} else if (errorParam.startsWith(Strings.BALANCE_ERROR_PREFIX)) {
					// Expects at least three ';'-separated parts, with the balance at index 1 and
					// the currency at index 2; fewer parts throw ArrayIndexOutOfBoundsException.
					// The credit handler is given the activity before the message is sent to it.
					String[] params = errorParam.split(";");
					CallSignaling.userAccount.setBalance(params[1]);
					CallSignaling.userAccount.setCurrency(params[2]);					
					MainActivity.creditHandler.activity = this.activityRef.get();
					MainActivity.creditHandler.sendMessage(new Message());
				} else if (errorMessage.startsWith(DUPLICATE_MESSAGE_ID_ERROR) ||
						   errorMessage.startsWith(CANNOT_SEND_TYPE_ERROR)) {
					// nothing to do here, the message status is already updated
				} else {
					if (errorMessage.startsWith(Strings.INSUFFICIENT_CREDIT_ERROR) && this.activityRef.get() instanceof MessagesActivity) {
						MessagesActivity.showInvitePopup((MessagesActivity)this.activityRef.get(), localMessageId, recipient, messageBody, threadId);												
					} else if (errorMessage.startsWith(Strings.CREDIT_EXPIRED_ERROR) && this.activityRef.get() instanceof MessagesActivity) {
						MainActivity.showAddCreditDialog(this.activityRef.get());
					} else if (errorMessage.startsWith(Strings.ERROR_DIALOG_PREFIX) && this.activityRef.get() instanceof MessagesActivity) {
						MainActivity.showErrorMessage(this.activityRef.get(), errorMessage);
					} else {
						MainActivity.showErrorMessage(this.activityRef.get(), errorMessage);
					}

				}

			} else if (result == ResponseStatus.DailyLimitExceeded.getCode()) {
				MainActivity.showErrorMessage(this.activityRef.get(), 
						Strings.DAILY_LIMIT_EXCEEDED);
			} else if (result == ResponseStatus.InsufficientCreditExpired.getCode()) {
				MainActivity.showAddCreditDialog(this.activityRef.get());
			} else if (result == -4 || result == 23 || result == ResponseStatus.NoCredit.getCode()) {		
				MainActivity.showErrorMessage(this.activityRef.get(),
						Strings.NO_CREDIT_ERROR);
			} else if (result == -2) {
				MainActivity.showErrorMessage(this.activityRef.get(), 
						Strings.CONNECTION_ERROR);
			} else if (result == this.maxBytesErrorCode) {
				// the limit is shown in KB, dividing by 1000 or 1024 depending on how the byte limit is set
				int bytes = UserSettingsStore.getInt(SettingKey.MaxUploadMessageBytes);
				// E.g. 500000 divides evenly by 1000 and shows 500; 524288 leaves 288, so it is
				// divided by 1024 and shows 512.
				int kb = bytes % 1000 == 0 ? bytes / 1000 : bytes / 1024;
				String text = String.format(Strings.MESSAGE_SIZE_LIMIT_FORMAT, kb);
				MainActivity.showErrorMessage(this.activityRef.get(), text);
			} else if (result == -7) {												
				MainActivity.showErrorMessage(this.activityRef.get(), Strings.NO_RESPONSE_ERROR);
			} else if (result == 6) {				
				MainActivity.showErrorMessage(this.activityRef.get(), Strings.MESSAGE_NOT_SENT_ERROR);
			} else {								
				MainActivity.showErrorMessage(this.activityRef.get(), Strings.MESSAGE_NOT_SENT_ERROR);
			}
		}
		// Runs after success and after every failure path alike.
		MessagesActivity.refreshMessages();
		SettingsFragment.refreshScreen();
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getWebClientId() {
		Session.log(CLASS_NAME, "AbstractUploader.getWebClientId returning " 
				+ webClientId);
		return webClientId;
	}

	public void setWebClientId(long accessToken) {
		Session.log(CLASS_NAME, "AbstractUploader.setWebClientId changing " + webClientId
				+ " to " + accessToken);
		this.webClientId = accessToken;
		Session.log(CLASS_NAME, "AbstractUploader.setWebClientId reading back " + 
				webClientId);
	}

	/**
	 * Runs on the UI thread after doInBackground; a non-Integer result throws ClassCastException.
	 */
	@Override
	protected void onPostExecute(Object r) {
		handleResult((Integer)r);
	}
}
