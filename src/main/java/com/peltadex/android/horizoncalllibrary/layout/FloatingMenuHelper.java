/*
 * Shows or hides each option of a FloatingMenuController according to what
 * CallSignaling.userAccount allows. Every option is set explicitly to true or false, so each call
 * fully overwrites the menu's earlier state. userAccount must be set before the call, because
 * every check reads it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

public class FloatingMenuHelper {
	/**
	 * Each attachment option is shown only when CallSignaling.userAccount supports its message type;
	 * the camera needs any one of JPEG, PNG or MP4. parentView is not read.
	 */
	public static void applyAttachmentSettings(View parentView, FloatingMenuController floatingMenu, boolean showSendSMS) {
		if (CallSignaling.userAccount.isAllowed(MessageType.Jpeg.getCode()) ||
				CallSignaling.userAccount.isAllowed(MessageType.Png.getCode()) ||
				CallSignaling.userAccount.isAllowed(MessageType.Mp4.getCode())) {
			floatingMenu.setCameraVisible(true);
		} else {
			floatingMenu.setCameraVisible(false);
		}
		
		if (CallSignaling.userAccount.isAllowed(MessageType.Binary.getCode())) {
			floatingMenu.setSendFileVisible(true);
		} else {
			floatingMenu.setSendFileVisible(false);
		}
		
		// SMS needs both the account permission and the caller's showSendSMS flag; if either is
		// false, the option is hidden.
		if (CallSignaling.userAccount.isAllowed(MessageType.Sms.getCode()) && showSendSMS) {
			floatingMenu.setSmsVisible(true);
		} else {
			floatingMenu.setSmsVisible(false);
		}
	
		// Location, voicemail and message options each depend on exactly one message type:
		// GpsCoords, VoiceMail and Text.
		if (CallSignaling.userAccount.isAllowed(MessageType.GpsCoords.getCode())) {
			floatingMenu.setLocationVisible(true);
		} else {
			floatingMenu.setLocationVisible(false);
		}
	
		if (CallSignaling.userAccount.isAllowed(MessageType.VoiceMail.getCode())) {
			floatingMenu.setVoicemailVisible(true);
		} else {
			floatingMenu.setVoicemailVisible(false);
		}
		
		if (CallSignaling.userAccount.isAllowed(MessageType.Text.getCode())) {
			floatingMenu.setMessageVisible(true);
		} else {
			floatingMenu.setMessageVisible(false);
		}
	}

}
