/*
 * DataMessageUploader that records an upload's outcome and refreshes the message display.
 * onPostExecute hands the result to handleResult, which first lets the superclass handle it. On OK
 * it sets the local message status to 0 and the account status to 200, and resets the ack count
 * for a recall message. It then updates the sending row in the list, or reloads the messages
 * screen when no list is held.
 */
package com.peltadex.android.horizoncalllibrary.listtask;

import android.app.Activity;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ViewProfile;

import java.util.ArrayList;

public class MessageListTask extends DataMessageUploader {
	
	protected boolean dismissed;
	protected boolean silent;
	protected long userExt;
	
	protected int firstVisibleIndex;
	protected int lastVisibleIndex;
	
	protected ListView listView;

	/**
	 * This constructor leaves listView null, so handleResult reloads MessagesActivity instead of
	 * updating a row.
	 */
	public MessageListTask(Activity activity, long id, MessageRecord message, long threadId, boolean withUserInput, int mode) {
		
		super(activity, id, message, threadId, withUserInput, mode);
		
	}
	
	public MessageListTask(Activity activity, ListView listView, long id, String destNumAndDomain, String text,
			byte messageType, String keyDetails, String extraText, long threadId, boolean withUserInput, int mode) {
		super(activity, id, destNumAndDomain, text, messageType, keyDetails, extraText, threadId, withUserInput, mode);
		if(listView != null){
			this.listView = listView;
			
			// The visible range is saved at construction and later passed to configureRowViews;
			// the row search itself reads the list's current range.
			firstVisibleIndex = this.listView.getFirstVisiblePosition();
			lastVisibleIndex = this.listView.getLastVisiblePosition();
		}
	}


	
	/**
	 * Stores the given byte in mediaType and returns nothing.
	 */
	public void isMediaType(byte mediaType){
		this.mediaType = mediaType;
	}

	public void configureRowViews(int firstVisibleIndex, int lastVisibleIndex){
		ArrayList<ViewProfile> profiles = new ArrayList<ViewProfile>();

		profiles.add(new ProgressProfile(ViewIds.progressBarSending, 0));

		RowViewHelper.configureRow(localMessageId, listView, firstVisibleIndex, lastVisibleIndex, profiles);

	}
	
	public void setRecallId(long recallId){
		this.recallId = recallId;
	}

	@Override
	protected void handleResult(Integer result) {
		
		super.handleResult(result);

		// result is unboxed for these comparisons, so it must not be null.
		if(result == ResponseStatus.OK.getCode()){
			Session.updateMessageStatus(localMessageId, 0);
			CallSignaling.userAccount.setStatus(200);
		}

		if (messageType != MessageType.MetaData.getCode()) {

			// Only a recall message resets the ack count for recallId, and only on OK; metadata
			// messages skip this whole branch.
			if (messageType == MessageType.RecallMessage.getCode()) {
				if (result == ResponseStatus.OK.getCode()) {
					Session.resetAckCount(recallId);
				}
			}

		}
		
		if(listView != null)
			configureRowViews(firstVisibleIndex, lastVisibleIndex);
		else
			MessagesActivity.reloadMessages();
	}
	
	public void setDismissed(boolean b){
		dismissed = b;
	}

	public void setSilent(boolean silent){
		this.silent = silent;
	}

	public void setUserExt(long userExt){
		this.userExt = userExt;
	}
	
	@Override
	protected byte[] groupDetailsBytes(){
		return super.groupDetailsBytes();
	}


	@Override
	protected void onPostExecute(Object result)
	{
		// The untyped result is cast to Integer, so any other type throws ClassCastException here.
		handleResult((Integer)result);
	}

}
