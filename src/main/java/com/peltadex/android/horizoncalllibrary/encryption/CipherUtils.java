/*
 * Encrypts and decrypts byte buffers with AES in CBC mode and requests a per-contact key from a
 * server. One key array supplies both the 128-bit AES key and the IV. requestKey signs its request
 * path with hashToBase64 and posts it. On success it stores the returned key and its expiry in
 * Session and notifies MainActivity on the UI thread; on failure it records a failed secure chat.
 * encrypt and decrypt share one static lock, so those calls run one at a time across all
 * instances.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CipherUtils {

	private static final String LOG_TAG = com.peltadex.android.horizoncalllibrary.encryption.CipherUtils.class.getName();

	private static final Object LOCK = new Object();
	
	private String charset = "utf-8";

	private HttpRequestClient httpClient = null;

	private String baseUrl;

	private String deviceId;

	private String keyId;

	private String contactId;

	public CipherUtils(String dId, String toContactId, String kId) {
		httpClient = new HttpRequestClient();
		// Read once here, so later changes to Session.userRegion do not affect this instance's
		// requests.
		this.baseUrl = Session.userRegion;
		this.deviceId = dId;
		this.contactId = toContactId;
		this.keyId = kId;
	}

	public static String hashToBase64(String message, String algorithm) {
		// Returns the Base64-encoded digest of the message, or null if the algorithm is unavailable.
		String b64 = null;

		// Uses the platform default charset to turn the message into bytes.
		byte[] m = message.getBytes();

		MessageDigest digest = null;
		try {
			// A null or empty algorithm falls back to SHA-256; requestKey relies on this by
			// passing an empty string.
			if(algorithm == null || algorithm.equals("")) {
				algorithm = "SHA-256";
			}
			digest =  MessageDigest.getInstance(algorithm);
			digest.update(m);
			byte[] b64encoded = digest.digest();
			// Flag 0 is Base64.DEFAULT, which ends the output with a newline: a 32-byte SHA-256
			// digest becomes 44 characters plus that newline, which is why requestKey trims the
			// result.
			b64 = Base64.encodeToString(b64encoded, 0);
			return b64;
		} catch (NoSuchAlgorithmException e) {
			
		}
		// Reached only when MessageDigest rejects the algorithm, so the caller gets null.
		return b64;
	}

	public static byte[] encrypt(byte[] message, byte[] key) {
		synchronized (LOCK) {
			byte[] buf = null;
			try {
				// Process the actual message
				SecretKeySpec secretkey = new SecretKeySpec(key, 0, 16, "AES"); // Generate AES key 
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // Load cipher object

				// Bytes 0–15 of the key array become the AES-128 key and its last 16 bytes the IV,
				// so a 32-byte array gives key bytes 0–15 and IV bytes 16–31; decrypt derives them
				// the same way.
				byte[] finalIV = Arrays.copyOfRange(key, key.length-16, key.length); // Take last 16 bytes (128 bits)
				cipher.init(Cipher.ENCRYPT_MODE, secretkey, new IvParameterSpec(Arrays.copyOf(finalIV, finalIV.length))); // initialize the encryption object with AES key and IV
				byte[] clearBufferCopy = Arrays.copyOf(message, message.length);
				// PKCS5 padding adds 1 to 16 bytes, so a 20-byte message yields 32 bytes and a
				// 16-byte message also yields 32.
				buf = cipher.doFinal(clearBufferCopy); // Perform encryption

				if(FeatureFlags.enabled) {
					StringBuilder sbPass = new StringBuilder();
					for(int i=0;i<key.length;i++) {
						sbPass.append(key[i]);
						if(i+1<key.length) {
							sbPass.append(", ");
						}
					}
					StringBuilder sbMsg = new StringBuilder();
					for(int i=0;i<buf.length;i++) {
						sbMsg.append(buf[i]);
						if(i+1<buf.length) {
							sbMsg.append(", ");
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a key shorter than 16 bytes, is logged and the method
				// returns null instead of throwing.
				MediaStorage.logThrowable(LOG_TAG, "Exception during encryption.", e);
			} catch (Error e) {
				MediaStorage.logThrowable(LOG_TAG, "Error during encryption.", e);
			}
			return buf;
		}
	}

	/**
	 * Unlike encrypt, failures reach the caller; a wrong key usually shows up as
	 * BadPaddingException when the padding check fails.
	 */
	public static byte[] decrypt(byte[] ciphertext, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		synchronized (LOCK) {
			if(FeatureFlags.enabled) {
				StringBuilder sbPass = new StringBuilder();
				for(int i=0;i<key.length;i++) {
					sbPass.append(key[i]);
					if(i+1<key.length) {
						sbPass.append(", ");
					}
				}
				StringBuilder sbMsg = new StringBuilder();
				for(int i=0;i<ciphertext.length;i++) {
					sbMsg.append(ciphertext[i]);
					if(i+1<ciphertext.length) {
						sbMsg.append(", ");
					}
				}
			}
			SecretKeySpec secretkey = new SecretKeySpec(key, 0, 16, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] finalIV = Arrays.copyOfRange(key, key.length-16, key.length);
			cipher.init(Cipher.DECRYPT_MODE, secretkey,
					new IvParameterSpec(Arrays.copyOf(finalIV, finalIV.length)));
			byte[] ciphertextCopy = Arrays.copyOf(ciphertext, ciphertext.length);
			return cipher.doFinal(ciphertextCopy);
		}
	}


	public void requestKey(boolean triggerSend) {

		long pin = UserSettingsStore.getLong(SettingKey.UserPIN);

		String lang = Locale.getDefault().toString();

		// Getting encryption key via node
		String path = "mvc/requestEncryptionKey/keyId/" + this.keyId +
				"/cli/" + this.deviceId + "/lang/" + lang +"/pin/" + pin + "/brand/" + Session.brandName;
		// The signature is the Base64 SHA-256 digest of the upper-cased path with a leading slash,
		// so the path is signed exactly as it is sent.
		String signiture = hashToBase64(("/" + path).toUpperCase(), "");
		signiture = signiture.trim();

		String body = "{\"signature\": \"" + signiture + "\"}";
		String response = httpClient.postRequest(baseUrl + path, body, charset);

		try {
			final JSONObject json = new JSONObject(response);
			int status = json.optInt("StatusCode");
			if(status == 200) {
				String key = json.optString("key");
				// optInt gives 0 when the field is missing. Widening to long before multiplying by
				// 1000 stops the seconds-to-milliseconds conversion from overflowing int, so
				// 2,000,000,000 s becomes 2,000,000,000,000 ms.
				long expiry = json.optInt("expiryTime");
				Date expiryDate = new Date(expiry * 1000);
				Session.logError("EncryptionKey: " + this.deviceId, "Received Key using ID: " + this.keyId);

				// The pending key and the private-chat flag are stored under the contact id with
				// "00" in front.
				Session.addPendingMessage("00"+this.contactId, key, expiryDate);

				Session.updateChatPrivate("00"+this.contactId, true, true);

				// The UI is notified only while a MainActivity instance exists; otherwise the key
				// is stored silently.
				if(MainActivity.getInstance() != null) {
					MainActivity.getInstance().runOnUiThread(new KeyReceivedRunnable(this, triggerSend));
				}
			} else {
				Session.logError("Secure-Chat", json.optString("Message"));
				Session.createSecureChat(this.contactId, Strings.secureChatFailedText+" - Node Error");
				
				if(MainActivity.instance != null) {
					MainActivity.instance.runOnUiThread(new KeyErrorRunnable(this));
				}
			}
			// Keep the received key out of the log
			json.remove("key");
			Session.logError("Secure-Chat", json.toString());
		} catch (JSONException e) {
			// Unparseable responses record a failed chat but, unlike the other failure paths, post
			// no runnable to the UI.
			Session.logError("Secure-Chat", "Could not parse malformed JSON: \"" + response + "\"");
			Session.createSecureChat(this.contactId, Strings.secureChatFailedText+" - Error 2");
		} catch (Exception e) {
			Session.createSecureChat(this.contactId, Strings.secureChatFailedText+" - Check Internet");
			if(MainActivity.instance != null) {
				MainActivity.instance.runOnUiThread(new KeyFailureRunnable(this));
			}
		}
	}
}
