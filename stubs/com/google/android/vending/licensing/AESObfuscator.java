// Stand-in for the Google Play Licensing library (LVL), which no package registry serves:
// the AES obfuscator that layout/LicenseCheckCallback creates, written small with javax.crypto.
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Values are Base64 of AES/CBC over "key|value", keyed from the salt, application id and device
 * id, so a value only reads back on the same install and under the key it was stored with.
 */
public class AESObfuscator implements Obfuscator {
    private final SecretKeySpec secret;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            // The library derives its key with a different PBE algorithm, so values it stored do
            // not read back here.
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.decode(obfuscated, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not Base64", e);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[16]));
        String plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        // In the library, the plain text starts with a fixed header, and a mismatch throws its
        // ValidationException.
        if (!plain.startsWith(key + "|")) {
            throw new GeneralSecurityException("Value not stored under " + key);
        }
        return plain.substring(key.length() + 1);
    }
}
