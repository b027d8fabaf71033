/*
 * Builds an admin frame for group operations. The request code and any number of text arguments
 * become encoded parameters, while the member extensions travel as a raw block of little-endian
 * longs in the data section. Settings and PINs come from UserSettingsStore as in the other admin
 * requests, and Request does the layout and hashing.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Wraps the data into a group admin request.
 */
public class GroupAdminRequest extends EncodedMessage {

    public GroupAdminRequest(byte[] key, List<Long> memberData, GroupRequestType requestType, String[] requestArgs) {
        byte[] paramData = toBytes(memberData);

        // There is one slot for the code plus one per argument. The count is cast to a byte for
        // Request, so 127 or more arguments wrap negative and Request fails when sizing its length
        // table.
        byte[][] params = new byte[requestArgs.length + 1][];
        params[0] = ByteBuffer.wrap(requestType.getCode().getBytes()).order(ByteOrder.LITTLE_ENDIAN).array();

        for (int i = 0; i < requestArgs.length; i++) {

            byte[] requestStringData = new byte[0];
            try {
                requestStringData = requestArgs[i].getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 were unavailable, the argument would fall back to an empty array, which
                // Request writes as a zero length with no bytes.
                MediaStorage.logException("GroupAdminNodeRequestData", "Failed to get UTF-8 bytes", e);
            }
            params[1 + i] = ByteBuffer.wrap(requestStringData).order(ByteOrder.LITTLE_ENDIAN).array();
        }

        Request r = new Request(key, MessageType.Admin, 0L, 0, (byte) (requestArgs.length + 1), params,
                paramData.length > 0 ? paramData : new byte[0], false,
                UserSettingsStore.getLong(SettingKey.UserExt),
                UserSettingsStore.getString(SettingKey.TerminalID),
                UserSettingsStore.getLong(SettingKey.BillingID),
                UserSettingsStore.getFloat(SettingKey.GPSLatitude),
                UserSettingsStore.getFloat(SettingKey.GPSLongitude),
                UserSettingsStore.getLong(SettingKey.TerminalPin1),
                UserSettingsStore.getLong(SettingKey.TerminalPin2),
                UserSettingsStore.getLong(SettingKey.TerminalPin3),
                UserSettingsStore.getLong(SettingKey.UserPIN));

        bytes = r.getPayload();

    }


    @Override
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Converts a list of longs into a little-endian byte array; an empty array for a null or empty list.
     */
    protected byte[] toBytes(List<Long> list) {

        byte[] result;

        if (list != null && list.size() > 0) {
            // Uses eight bytes per long, so two members give a 16-byte array with the first value
            // in bytes 0 to 7, low byte first.
            ByteBuffer byteBuffer = ByteBuffer.allocate(list.size() * Long.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < list.size(); i++) {
                byteBuffer.putLong(list.get(i));
            }
            result = byteBuffer.array();
        } else {
            result = new byte[0];
        }
        return result;
    }
}
