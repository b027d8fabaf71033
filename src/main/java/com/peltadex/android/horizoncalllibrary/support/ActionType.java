/*
 * Lists seventeen action kinds as plain constants, with no fields or methods beyond those of the
 * enum itself.
 */
package com.peltadex.android.horizoncalllibrary.support;

public enum ActionType {
	NONE, MESSAGE, SMS, VOICEMAIL, TAKE_PICTURE, TAKE_VIDEO, GET_LOCATION, SELECT_PICTURE, SELECT_VIDEO, SELECT_FILE, SHARED_MESSAGE, SHARED_FILE, SHARED_LOCATION, SMS_INVITE, KEEP_ANONYMOUS, ANONYMOUS_ON, ANONYMOUS_OFF
}
