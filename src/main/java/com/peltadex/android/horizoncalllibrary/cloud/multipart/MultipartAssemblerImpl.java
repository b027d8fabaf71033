/*
 * Rebuilds a binary payload that arrives as several Base64 DataMessage parts. add files each part
 * into a slot array kept per DataMessage id, isComplete checks that every slot of that array is
 * filled, and assemble decodes the slots in order, joins the bytes and drops the entry. assemble
 * returns null while any slot is empty, so the calls go add, then isComplete, then assemble.
 */
package com.peltadex.android.horizoncalllibrary.cloud.multipart;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.DataMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MultipartAssemblerImpl implements MultipartAssembler {

    private static final String TAG = MultipartAssemblerImpl.class.getName();

    /**
     * Keyed by DataMessage.getId(); each array holds the parts in part order and stays until a
     * successful assemble removes it.
     */
    private HashMap<Long, DataMessage[]> pending = new HashMap<Long, DataMessage[]>();
    
    @Override
    public void add(DataMessage message) {
        // The first part seen for an id fixes the array length from its partsTotal; later parts
        // with another total still go into that array.
        if (!pending.containsKey(message.getId())) {
            int partsTotal = message.getPartsTotal();
            if (partsTotal <= 0) {
                Session.logError(TAG, "Invalid parts total in multipart binary message from Azure queue: " + partsTotal);
                return;
            }
            DataMessage[] parts = new DataMessage[partsTotal];
            pending.put(message.getId(), parts);
        }
        
        DataMessage[] parts = pending.get(message.getId());
        int partNumber = message.getPartNumber();
        if (partNumber < 1 || partNumber > parts.length) {
            Session.logError(TAG, "Invalid part number in multipart binary message from Azure queue: " + partNumber);
            return;
        }
        
        // Part numbers are one-based, so part 1 goes in slot 0; a repeated part overwrites the
        // earlier one.
        parts[partNumber - 1] = message;
    }

    @Override
    public Boolean isComplete(DataMessage message) {
        DataMessage[] parts = pending.get(message.getId());
        
        if (parts != null) {
            for(DataMessage nm:parts) {
                if (nm == null) return false;
            }
            return true;
        }
        else return false;
    }
    
    @Override
    public byte[] assemble(long messageId) {
        byte[] result = null;
        // Looked up with the same key add used, the DataMessage.getId() value, not getMessageId().
        DataMessage[] parts = pending.get(messageId);
        
        if (parts == null) {
            result = null;
        }
        else {
            DataMessage initial = parts[0];
            long capacity = 0;
            for (DataMessage nm:parts) {
                if (nm != null && nm.getData() != null) {
                    // Every 4 Base64 characters decode to at most 3 bytes, so a 400-character part
                    // adds 300; the total is clamped between 32 and Integer.MAX_VALUE - 8.
                    capacity += (nm.getData().length() / 4L) * 3L;
                }
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream((int) Math.min(Math.max(capacity, 32L), Integer.MAX_VALUE - 8L));
            
            try {
                //Decode each part into the output buffer; a missing part aborts
                for (DataMessage nm:parts) {
                    // A missing part returns null and leaves the entry pending, so later parts can
                    // still complete it; a decode error likewise leaves the entry and returns
                    // null.
                    if (nm == null) return null;
                    else output.write(com.google.android.vending.licensing.util.Base64.decode(nm.getData()));
                }
                
                // parts[0] is non-null here because the loop returns on any null slot.
                pending.remove(initial.getId());
                result = output.toByteArray();
            } catch (IOException e) {
                Session.logError(TAG, "IO Error processing multipart binary message from Azure queue: " + e.getMessage());
            } catch (com.google.android.vending.licensing.util.Base64DecoderException e) {
                Session.logError(TAG, "Base64 Decode Error processing multipart binary message from Azure queue: " + e.getMessage());
            }
            
            
        }
        
        return result;
    }
}
