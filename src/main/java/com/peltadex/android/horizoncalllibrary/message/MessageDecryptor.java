/*
 * Turns one conversation's encrypted message back into envelope bytes, using the key stored for
 * that conversation in the session. A missing key and any decryption failure both end in null
 * rather than an exception, so callers only need to test for null.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;

/**
 * Decrypts the Encrypted segment of a conversation's message with the key the key server gave
 * for it (stored under "00" + the conversation), the reverse of ClientRouting.sendMessage.
 */
public class MessageDecryptor {
    private static final String logTag = MessageDecryptor.class.getName();

    protected final String conversation;
    protected final byte[] ciphertext;

    public MessageDecryptor(String conversation, byte[] ciphertext) {
        this.conversation = conversation;
        this.ciphertext = ciphertext;
    }

    /**
     * The envelope bytes, or null when there is no key yet or it does not fit.
     */
    public byte[] decrypt() {
        String key = Session.getSecureChatKey("00" + conversation);
        // With no key stored, decryption is not attempted and nothing is logged.
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        try {
            // The UTF-8 bytes of the stored key string are the key material, so any change in how
            // that string is stored changes the key.
            return CipherUtils.decrypt(ciphertext, key.getBytes("UTF8"));
        } catch (Exception e) {
            Session.logError(logTag, "Cannot decrypt message from " + conversation + ": " + e);
            return null;
        }
    }
}
