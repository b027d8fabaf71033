/*
 * Describes one group administration command (create, join, leave, change permissions, list groups
 * and similar) and turns the server's line-based reply into group fields. The constructor chosen
 * fixes the instruction plus whichever of group ID, member list and permission string it needs.
 * buildMessage maps those into a GroupAdminRequest with an instruction-specific parameter array.
 * handleResponseLines then fills groupId, prettyName, userPermissions, owner or groupMemberships
 * depending on the same instruction. transmit and onResponse do nothing here, so all result data
 * comes through handleResponseLines and is read back through the getters.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdminNodeRequest extends NodeRequest {

    /**
     * Member IDs passed straight into the request; for LeaveGroup the first entry is sent as a
     * parameter too.
     */
    private List<Long> affectedMembers;

    private final GroupRequestType groupInstruction;

    private String groupId;

    private String prettyName;

    private String permission;

    private Map<Long, Integer> userPermissions;

    /**
     * Group ID to group name, filled only for GetGroups.
     */
    private Map<Long, String> groupMemberships;

    private long owner;

    /**
     * Never set by the parsing code; it holds only what a caller passes to setStatus.
     */
    private ResponseStatus status;

    @SuppressLint("UseSparseArrays")
    private Map<Long, Integer> parseUserPermissions(final String raw) {
        final Map<Long, Integer> permissions = new HashMap<Long, Integer>();

        final String[] set = raw.split(",");
        int x = 0;
        for (x = 0; x < set.length; x++) {
            final String[] values = set[x].split("=");

            permissions.put(Long.valueOf(values[0]), Integer.valueOf(values[1]));
        }

        return permissions;
    }

    /**
     * Every constructor passes 0, the Admin message type and the Unknown code to NodeRequest; they
     * differ only in which request fields they set.
     */
    public GroupAdminNodeRequest(final GroupRequestType instruction) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.groupInstruction = instruction;
    }

    public GroupAdminNodeRequest(final GroupRequestType instruction,
                                 final String groupId) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.groupInstruction = instruction;
        this.groupId = groupId;
    }

    public GroupAdminNodeRequest(final GroupRequestType instruction,
                                 final String groupId, final List<Long> affectedMembers) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.groupId = groupId;
        this.groupInstruction = instruction;
        this.affectedMembers = affectedMembers;
    }

    /**
     * The admin list is kept as affectedMembers, so it travels in the same request slot as
     * ordinary members.
     */
    public GroupAdminNodeRequest(final GroupRequestType instruction,
                                 final String groupId, final List<Long> adminsList,
                                 final String permissions) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.groupId = groupId;
        this.groupInstruction = instruction;
        this.affectedMembers = adminsList;
        this.permission = permissions;
    }

    /**
     * Static, so all GroupAdminNodeRequest instances share one lock object through getLock.
     */
    private static final Object LOCK = new Object();

    @Override
    public Object getLock() {
        return LOCK;
    }

    @Override
    protected CommunicationType getTariff() {
        return CommunicationType.Tcp;
    }

    /**
     * Sends nothing and reports OK, so the request carries no extra data beyond what the base
     * class transmits.
     */
    @Override
    protected ResponseStatus transmit(final TcpConnection connection,
                                      final EncodedMessage message) {
        return ResponseStatus.OK;
    }

    @Override
    protected void onResponse(final String raw) {

    }

    /**
     * sourceId is passed on unchanged; timestamp and updateLastChatted are not used when building
     * group requests.
     */
    @Override
    protected EncodedMessage buildMessage(final byte[] sourceId,
                                          final long timestamp, final boolean updateLastChatted) {

        final String[] parameters;

        switch (groupInstruction) {
            case CreateGroup:
            case AddMember:
            case JoinGroup:
            case RemoveGroupMembers:
            case GetGroupDetails:
            case DeleteGroup:
                parameters = new String[1];
                parameters[0] = groupId;
                break;
            case AddPermissions:
            case RemovePermissions:
                parameters = new String[2];
                parameters[0] = groupId;
                parameters[1] = permission;
                break;
            case SetPermissions:
                parameters = new String[3];
                parameters[0] = groupId;
                parameters[1] = permission;
                break;
            // Reads affectedMembers.get(0), so this instruction needs a constructor that supplied
            // a non-empty list.
            case LeaveGroup:
                parameters = new String[2];
                parameters[0] = groupId;
                parameters[1] = String.valueOf(affectedMembers.get(0));
                break;
            // Instructions not listed, such as GetGroups, send an empty parameter array.
            default:
                parameters = new String[0];
                break;
        }

        // affectedMembers is null for the first two constructors and is passed on as is.
        return new GroupAdminRequest(sourceId, affectedMembers, groupInstruction, parameters);
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void handleResponseLines(final int numLines,
                                       final List<String> lines) {
        // The base class handles the lines first; the group fields are filled afterwards from the
        // same list.
        super.handleResponseLines(numLines, lines);

        switch (groupInstruction) {
            case CreateGroup:
                if (numLines > 1) {
                    groupId = lines.get(1);
                }

            case AddMember:
            case JoinGroup:
            case RemoveGroupMembers:
            case AddPermissions:
            case RemovePermissions:
            case SetPermissions:
                if (numLines > 3) {
                    userPermissions = parseUserPermissions(lines
                            .get(3));
                }

                break;
            case GetGroupDetails:
                // Expected reply layout is group ID, name, an unused line, permissions, owner; a
                // first line starting with "-101" leaves all fields untouched.
                if ((numLines > 3) && !lines.get(0).startsWith("-101")) {
                    groupId = lines.get(0);
                    prettyName = lines.get(1);
                    userPermissions = parseUserPermissions(lines
                            .get(3));
                    owner = Long.valueOf(lines.get(4));
                }

                break;
            case GetGroups:
                this.groupMemberships = new HashMap<Long, String>();

                if ((numLines > 1) && StringUtils.isNotEmpty(lines.get(1))) {
                    final String[] a = lines.get(1).split(",");

                    for (int x = 0; x < a.length; x++) {
                        final String[] b = a[x].split(":");

                        groupMemberships.put(Long.valueOf(b[0]), b[1]);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setStatus(final ResponseStatus status) {
        this.status = status;
    }

    /**
     * Prefixes the stored group ID with "00"; group ID "17" gives "0017".
     */
    public String getPrimaryAddress() {
        return "00" + groupId;
    }

    public String getFailoverAddress() {
        return prettyName;
    }

    /**
     * Returns the parsed permission map, or null when no reply filled it.
     */
    public Map<Long, Integer> getTimingMode() {
        return userPermissions;
    }

    @Override
    public String toString() {
        return "GroupAdminNodeRequest [affectedMembers="
                + affectedMembers + ", instruction="
                + groupInstruction + ", groupId=" + groupId
                + ", prettyName=" + prettyName + ", permission="
                + permission + ", userPermissions="
                + userPermissions + ", groupMemberships="
                + groupMemberships + ", owner=" + owner
                + ", status=" + status + "]";
    }

    public Map<Long, String> getGroupMemberships() {
        return groupMemberships;
    }

    /**
     * Returns only the value last given to setStatus.
     */
    public ResponseStatus getStatus() {
        return status;
    }
}
