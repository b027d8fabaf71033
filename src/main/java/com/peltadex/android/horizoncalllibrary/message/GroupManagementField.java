/*
 * Decodes a GroupManagement segment into its action byte and an array of member user extensions,
 * then hands them out as a count, a numerically sorted list of entries or a string. parse fills
 * the two fields from the raw bytes, and the getters only read them afterwards.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.support.ListEntry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GroupManagement segment, little-endian: byte type (2 = invitation), int32 member count,
 * then one int64 user extension per member.
 */
public class GroupManagementField extends Packet {
    protected byte managementType;
    protected long[] members;

    public GroupManagementField(byte[] byteArr) {
        super(MessageType.GroupManagement.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        ByteBuffer bb = ByteBuffer.wrap(byteArr);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        managementType = bb.get();
        // The declared count is capped by what the bytes can hold: a count of 5 with 24 bytes left
        // gives 3 members, so a short segment never reads past its end.
        int count = Math.min(bb.getInt(), bb.remaining() / 8);
        members = new long[count];
        for (int i = 0; i < count; i++) {
            members[i] = bb.getLong();
        }
    }

    /**
     * The management action (2 = invitation), not the segment type.
     */
    public byte getType() {
        return managementType;
    }

    public int getCount() {
        return members.length;
    }

    public List<ListEntry> getSortedMembers() {
        // Sorting a clone keeps members in wire order, which toString still prints.
        long[] sorted = members.clone();
        Arrays.sort(sorted);
        List<ListEntry> entries = new ArrayList<ListEntry>(sorted.length);
        for (long member : sorted) {
            entries.add(new ListEntry(String.valueOf(member)));
        }
        return entries;
    }

    public String toString() {
        return Arrays.toString(members);
    }
}
