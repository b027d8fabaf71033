/*
 * Names three contact fields: friendly name, profile picture and user status.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum ContactDisplayField 
{
	FriendlyName,
	ProfilePicture,
	UserStatus
}
