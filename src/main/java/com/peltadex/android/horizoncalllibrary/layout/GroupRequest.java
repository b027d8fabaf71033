package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Holds a group name and number together with the creating activity, all fixed at construction.
 */
class GroupRequest  {

	final CreateGroupActivity activity;
	final private String groupName;
	final private String groupNumber;

	public GroupRequest(CreateGroupActivity a, String groupName,String groupNumber ) {
		this.activity = a;
		this.groupName = groupName;
		this.groupNumber = groupNumber;
	}

}
