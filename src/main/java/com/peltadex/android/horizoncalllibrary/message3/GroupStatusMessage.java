/*
 * Message list task for a group status message. It stores the group instruction and user
 * permissions and appends them to the group details bytes that the base task builds. The affected
 * user value is kept with them and appears in toString.
 */
package com.peltadex.android.horizoncalllibrary.message3;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;

import java.util.Map;

/**
 * Uploads a group status message together with the group instruction and user permissions
 */
public class GroupStatusMessage extends MessageListTask {

    private final long affectedUserExtInGroup;
    private final GroupRequestType groupInstruction;
    private final Map<Long, Integer> userPermissions;

    public GroupStatusMessage(Activity ownerActivity, long tempId, MessageRecord message2, long group,
                              long affectedUserExtInGroup, GroupRequestType groupInstruction, Map<Long, Integer> userPermissions,
                              boolean isOnline) {
        super(ownerActivity, tempId, message2, group, isOnline, 0);
        this.affectedUserExtInGroup = affectedUserExtInGroup;
        this.groupInstruction = groupInstruction;
        this.userPermissions = userPermissions;
    }

    @Override
    protected byte[] groupDetailsBytes() {
        // Keeps the base details first and adds the suffix ";<instruction value>;<permissions>",
        // so base details "G", instruction value 2 and permissions "P" give the bytes of "G;2;P".
        byte[] groupDetails = super.groupDetailsBytes();
        String formattedPermissions = GroupRequestType.toPermissionString(userPermissions);
        // getBytes() with no argument encodes with the platform default charset.
        byte[] instructions = (";" + groupInstruction.getValue() + ";" + formattedPermissions).getBytes();
        // The result is sized exactly for both parts, and the two copies fill it with no gap: the
        // base details at offset 0, then the instructions starting at groupDetails.length.
        byte[] data = new byte[groupDetails.length + instructions.length];
        System.arraycopy(groupDetails, 0, data, 0, groupDetails.length);
        System.arraycopy(instructions, 0, data, groupDetails.length, instructions.length);
        return data;
    }

    @Override
    public String toString() {
        return "GroupStatusDataMessageUploader [affectedUserExtInGroup="
                + affectedUserExtInGroup + ", groupInstruction=" + groupInstruction
                + ", userPermissions=" + userPermissions + "]";
    }

}
