/*
 * Rebuilds the app's contact table from the device contacts provider. onPreExecute sets
 * IsRebuildingDb. doInBackground runs runRebuild, which holds a class-wide lock so only one
 * rebuild reads contacts at a time, and buildContactTable feeds each visible contact to
 * Session.addContact. Back on the UI thread, finishRebuild either starts a ContactsCheckerTask
 * upload or leaves foreground mode, refreshes the contact and recents views, and clears
 * IsRebuildingDb.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.ContactNames;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragment;
import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class RebuildContactsTask extends SafeAsyncTask<Void, Integer, Boolean> 
{
	static final String TAG = RebuildContactsTask.class.getName();

	protected static final Uri contactsUri= ContactsContract.Contacts.CONTENT_URI;
	protected static String[] pendingNames = null;

	private static final String[] PROJECTION = new String[] {
		ContactsContract.Contacts._ID, 
		ContactsContract.Contacts.DISPLAY_NAME
	};

	/**
	 * The lock is static, so rebuilds from different task instances wait for each other.
	 */
	private static Object lock = new Object();
	
	protected boolean uploadContacts = false;
	protected boolean updateMainUi = false;

	public RebuildContactsTask(boolean updateMainUi, boolean uploadContacts)
	{
		this.updateMainUi = updateMainUi;
		this.uploadContacts = uploadContacts;
		Session.logError(TAG, "RebuildContactsTask called.");

	}
	
	public Boolean runRebuild(Void... params) {
		synchronized(lock){
			buildContactTable();
			try{
				MainActivity.instance.getInstance();
			}
			catch(Exception error1){

			}
		}
		// Always returns true, even when the build failed or no activity was found.
		return true;
	}

	
	/**
	 * Splits accented letters into base letters and combining marks, then deletes the marks; José
	 * becomes Jose plus a combining acute, then Jose.
	 */
	public String removeAccents(String str)
	{
	    str = Normalizer.normalize(str, Normalizer.Form.NFD);
	    str = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(str).replaceAll("");
	    
	    return str;
	}
	
	public void buildContactTable()
	{
		ChatDatabaseHelper.createContactsNewTable();
		Session.logError(TAG, "Building Contact Table...");
		
		//Get the context
		if(MainActivity.getInstance() == null)
		{
			//No activity context. Cannot access contacts
			Session.logError(TAG, "Activity was null");
		}
		else
		{
			String WHERE_CLAUSE = "in_visible_group='1' AND display_name LIKE ?";
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
			Cursor c = null;
			// LIKE '%%' matches every non-null display name, so only rows with a NULL name are
			// left out.
			String[] WHERE_ARGS = { "%%" };
	
			try
			{
				ChatDatabaseHelper.createContactsNewTable();
				Session.loadSystemContacts(true);
				c = MainActivity.getInstance().getContentResolver().query(contactsUri, PROJECTION, WHERE_CLAUSE, WHERE_ARGS, sortOrder);

				if(c != null)
				{
					while(c.moveToNext())
					{
						//Get the ID line for the contact
						long id = c.getLong(0);
						//Get the name value for the contact
						String name = c.getString(1);
						String displayName = "";
	
						// If decoding throws, displayName stays empty while the raw name is still
						// stored.
						if(ContactNames.isEncoded(name))
						{
							try
							{
								displayName = ContactNames.decode(name);
							}
							catch(net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e1)
							{
								//Cannot format the phone number; keep the empty display name
							}
						}
						else
						{
							displayName = name;
						}
						
						boolean isAppUser = Session.isAppUserByContactId(id);
						// Both the raw name and the accent-free display name are stored for each
						// contact.
						Session.addContact(id, name, removeAccents(displayName), isAppUser);
					}
				}
				Session.finishContactBuild();
				Session.logError(TAG, "Contact builder finished...");
			}
			catch(Exception e) 
			{
				//Something went wrong
				Session.logError(TAG, "Contact cursor exception " + e);;
			}
			finally
			{
				// Runs even after an exception, so once the activity check has passed, the cursor
				// is always closed and the animation stop is always posted.
				if (c != null && !c.isClosed()) 
				{
					c.close();
				} 
				MainActivity.getInstance().runOnUiThread(new AnimationStopper(this));
			}
		}

	}
	
	/**
	 * The upload runs only when it was requested and allowed, NeverUploadContacts is not set, and
	 * CallManager.networkEnabled is false; networkEnabled is reset to false afterwards in every
	 * case.
	 */
	protected void finishRebuild(Boolean result) 
	{
		super.onPostExecute(result);
		
		if(uploadContacts && UserSettingsStore.getBoolean(SettingKey.AllowedUploadContacts) && !CallManager.networkEnabled && !UserSettingsStore.getBoolean(SettingKey.NeverUploadContacts))
		{
			new ContactsCheckerTask(MainActivity.instance, false, false, null).executeSafely(new String[0]);
		}
		else
		{
			Session.setForeground(false);
		}
			
		CallManager.networkEnabled = false;
		
		if(updateMainUi)
		{
			//If user has not set auto upload contacts
			if(!UserSettingsStore.getBoolean(SettingKey.AllowedUploadContacts))	
			{
				MainActivity.refreshContacts();
			}
		}
		
		// The table is marked available whatever the build outcome, because the result is never
		// checked.
		UserSettingsStore.setBoolean(SettingKey.IsContactDbAvailable, true);
		UserSettingsStore.setBoolean(SettingKey.IsRebuildingDb, false);
		
		ContactsFragment.resetFilter();
		DialpadFragment.refreshRecents();
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		return runRebuild(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		finishRebuild(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		UserSettingsStore.setBoolean(SettingKey.IsRebuildingDb, true);
	}
	

}
