/*
 * MessageUploader that collects list settings: selected id, filter text, subtitle and footer. When
 * executeSafely is called, it builds a fresh MessageListTask from its own state and starts that
 * task instead of running itself. The caller's params are dropped.
 */
package com.peltadex.android.horizoncalllibrary.listtask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.upload.MessageUploader;

public class DeferredListTask extends MessageUploader {
	
	protected ListView listView;
	/**
	 * Defaults are -1 for the selected id and empty strings for the texts. setFilterText maps null
	 * to an empty string, but setSubtitle and setFooter store what they are given.
	 */
	private long selectedId = -1;
	private String filterText = "";
	private String subtitle = "";
	private String footer = "";
	private boolean enabled;
	private byte messageType;

	public DeferredListTask(Activity activity, ListView listView, long id, String destNumAndDomain, String text,
			byte messageType, String keyDetails, long threadId, boolean withUserInput, int mode) {
		super(activity, id, destNumAndDomain, text, keyDetails, threadId, withUserInput, mode);
		this.listView = listView;
		
		this.extraData = keyDetails;
		this.messageType = messageType;
		this.enabled = withUserInput;
	}
	
	public void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
	}
	
	public void setFilterText(String filterText) {
		this.filterText = filterText == null ? "" : filterText;
	}

	@SuppressLint("NewApi")
	@Override
	public void executeSafely(Object... params) {
		// The new task gets null in its extraText slot and takes attempts, threadId and the other
		// upload values from this task's inherited state.
		DataMessageUploader task = new MessageListTask((Activity) activityRef.get(), listView, localMessageId, recipient, messageBody,
				messageType, null, extraData, threadId, enabled, attempts);
		// The settings are copied across this way: selectedId becomes the sender id, filterText
		// the group name, and subtitle and footer the email subject and body.
		task.setSenderId(selectedId);
		task.setGroupName(filterText);
		task.setEmailSubject(subtitle);
		task.setEmailBody(footer);
		task.setWebClientId(getWebClientId());
		
		// The upload reads its arguments as Void[] (DataMessageUploader.doInBackground), as
		// executeOnPool(new Void[0]) hands them elsewhere.
		task.executeSafely(new Void[0]);
	}

	public void setSubtitle(String text) {
		subtitle = text;
	}
	
	public void setFooter(String text) {
		footer = text;
	}

}
