/*
 * Turns a group event record into readable text. The record is semicolon-separated, and its third
 * part names a GroupRequestType. The actor and target numbers each become "You" when they match
 * the stored user extension, and otherwise a contact name. The request type then picks a template
 * from Strings. Records with fewer than three parts, or types not handled, are shown raw.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;

public class GroupDetailsMessage extends DisplayMessage
{
    /**
     * Semicolon-separated record whose third part is the request type.
     */
    protected String details;
    protected String actorNumber;
    protected String targetNumber;

    public GroupDetailsMessage(String mime, String details, String actorNumber, String targetNumber)
    {
        super(mime);
        this.details = details;
        this.actorNumber = actorNumber;
        this.targetNumber = targetNumber;
    }

    public byte getType()
    {
        return MessageType.GroupDetails.getCode();
    }

    @Override
    public String getPreview()
    {
        return null;
    }

    public String getDisplayText()
    {
        return toString();
    }

    public String getDetails()
    {
        return this.details;
    }

    public String toString()
    {
        String text;
        // E.g. "a;b;c" splits into three parts and "c" goes to fromValue. With two parts or fewer
        // the raw string is returned.
        String[] details = this.details.split(";");
        if (details.length > 2)
        {
            GroupRequestType requestType = GroupRequestType.fromValue(details[2]);
            String actor;
            // Compares against the user's own extension from settings, turned into a decimal
            // string, so the current user reads as "You".
            if (actorNumber.equals(String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt))))
            {
                actor = "You";
            }
            else
            {
                // A non-empty number is looked up as a contact name. An empty one reaches the "+"
                // branch, so "" becomes "+".
                actor = StringUtils.isNotEmpty(actorNumber) ? Session.getContactName(actorNumber, true) : (actorNumber.startsWith("+")) ? actorNumber : "+" + actorNumber;
            }

            String target;

            if (targetNumber.equals(String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt))))
            {
                target = "You";
            }
            else
            {
                target = StringUtils.isNotEmpty(targetNumber) ? Session.getContactName(targetNumber, true) : (targetNumber.startsWith("+")) ? targetNumber : "+" + targetNumber;
            }

            // Create, join, leave and delete name the actor, while add, remove and permission
            // changes name the target. In the branches that check it, a target of "You" swaps in
            // the self form of the text.
            if (requestType == GroupRequestType.CreateGroup) { text = String.format(Strings.createGroup, actor); }
            else if (requestType == GroupRequestType.AddMember)
            {
                if (target.equals("You")) { text = Strings.addMemberSelf; }
                else { text = String.format(Strings.addMemberOther, target); }
            }
            else if (requestType == GroupRequestType.JoinGroup) { text = String.format(Strings.joinGroup, actor); }
            else if (requestType == GroupRequestType.LeaveGroup)
            {
                if (target.equals("You")) { text = Strings.leaveGroupSelf; }
                else { text = String.format(Strings.leaveGroupOther, actor); }
            }
            else if (requestType == GroupRequestType.RemoveGroupMembers)
            {
                if (target.equals("You")) { text = Strings.removeMembersSelf; }
                else { text = String.format(Strings.removeMembersOther, target); }
            }
            else if (requestType == GroupRequestType.DeleteGroup)
            {
                if (target.equals("You")) { text = Strings.deleteGroupSelf; }
                else { text = String.format(Strings.deleteGroupOther, actor); }
            }
            else if ((requestType == GroupRequestType.SetPermissions) || (requestType == GroupRequestType.AddPermissions))
            {
                if (target.equals("You")) { text = Strings.setPermissionsSelf; }
                else { text = String.format(Strings.setPermissionsOther, target); }
            }
            else if ((requestType == GroupRequestType.SetPermissions) || (requestType == GroupRequestType.RemovePermissions))
            {
                if (target.equals("You")) { text = Strings.changePermissionsSelf; }
                else { text = String.format(Strings.changePermissionsOther, target); }
            }
            else { text = this.details; }
        }
        else { text = this.details; }
        return text;
    }
}
