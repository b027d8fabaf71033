/*
 * Holds a keystore wallet's id, version, address and crypto section as public fields that Gson
 * writes out whole. The static check and saveKeystore tie the wallet to two user settings: the
 * keystore JSON and the document number. After a save with a non-null address, the document number
 * is "0x" plus the address, so keystoreEXists is then false. With a null address it stores an
 * empty string and keystoreEXists stays true.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * Keystore wallet data, serialised as a whole with Gson into user settings.
 */
public class EthereumWallet implements Serializable
{
	public String id;
	public String version;
	public String address;
	/**
	 * The crypto section is kept as an untyped map, so Gson carries it through without a class of
	 * its own.
	 */
	public Map<String, Object> crypto;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Map<String, Object> getCrypto() {
		return crypto;
	}

	public void setCrypto(Map<String, Object> crypto) {
		this.crypto = crypto;
	}

	/**
	 * Returns an empty string when there is no address. Otherwise the address gets a "0x" prefix.
	 */
	public String getDisplayWallet()
	{
		String result = "";
		
		if(address != null)
		{
			result = "0x" + address;
		}
		
		return result;
	}
	
	/**
	 * True only when a keystore is stored but no account number is saved yet.
	 */
	public static boolean keystoreEXists()
	{
		boolean result = false;
		String keystore = UserSettingsStore.getString(SettingKey.KeystoreFile);
		String account = UserSettingsStore.getString(SettingKey.DocumentNumber);
		
		if(!TextUtils.isEmpty(keystore) && TextUtils.isEmpty(account))
		{
			result = true;
		}
		
		return result;
	}

	/**
	 * The display address is stored as DocumentNumber before the keystore JSON is written, and the
	 * activity argument is not used.
	 */
	public void saveKeystore(Activity activity)
	{
		String strWallet = "";
		
		UserSettingsStore.setString(SettingKey.DocumentNumber, getDisplayWallet());
		
		Gson gson = new Gson();
		// Gson serialises the fields, so the stored JSON holds id, version, address and crypto,
		// but not the "0x" display form.
		strWallet = gson.toJson(this);
		
		UserSettingsStore.setString(SettingKey.KeystoreFile, strWallet);
	}
}
