/*
 * Encrypts text with AES and saves the Base64 result as a user setting. The constructor creates
 * three ciphers. It then derives one key and one initialisation vector from fixed strings and
 * initialises a CBC encryptor, a CBC decryptor and an ECB encryptor with them. storeEncrypted
 * sends its input through the CBC encryptor and writes the result to UserSettingsStore. Every
 * checked failure is rethrown as the unchecked CryptoException.
 */
package com.peltadex.android.horizoncalllibrary;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private final Cipher cbcEncryptor;
	private final Cipher cbcDecryptor;
	private final Cipher ecbCipher;

	public AesCipher() {
		try {
			cbcEncryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cbcDecryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			ecbCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			// Must come after the getInstance calls, because createIv reads cbcEncryptor's block
			// size and initCiphers calls init on all three fields.
			initCiphers("movemetospeex");

		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}

	private static byte[] runCipher(Cipher cipher, byte[] bytes) {
		byte[] output = null;

		try {
			// doFinal returns the cipher to its initialised state, so the same instance can serve
			// the next call with the same key and IV.
			output = cipher.doFinal(bytes);
		} catch (Exception e) {
			throw new CryptoException(e);
		}

		return output;
	}

	protected String encrypt(String input, Cipher cipher) {
		byte[] encrypted = null;

		try {
			encrypted = runCipher(cipher, input.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}

		// NO_WRAP keeps the whole Base64 text on one line with no line terminators.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	protected IvParameterSpec createIv() {
		IvParameterSpec iv = null;
		String ivString = "fldsjfodasjifudslfjdsaofshaufihadsf";

		// For AES the block size is 16, so the IV is the first 16 bytes of the string's
		// default-charset encoding. The string must be at least that long, or arraycopy throws.
		byte[] ivBytes = new byte[cbcEncryptor.getBlockSize()];

		System.arraycopy(ivString.getBytes(), 0, ivBytes, 0, cbcEncryptor.getBlockSize());

		iv = new IvParameterSpec(ivBytes);

		return iv;
	}

	public void storeEncrypted(SettingKey settingKey, String unencrypted) {
		UserSettingsStore.setString(settingKey, encrypt(unencrypted, cbcEncryptor));
	}

	protected void initCiphers(String secretKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException {
		IvParameterSpec ivParameterSpec = createIv();

		SecretKeySpec secretKeySpec = createKey(secretKey);

		cbcEncryptor.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		cbcDecryptor.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		ecbCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

	}

	protected SecretKeySpec createKey(String password) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		byte[] key = null;

		// A SHA-256 digest is always 32 bytes, so the key is 256 bits long whatever the length of
		// the input.
		key = sha256(password);

		SecretKeySpec secretKey = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");

		return secretKey;
	}

	protected byte[] sha256(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		return digest.digest(password.getBytes("UTF-8"));
	}

}
