/*
 * Mirrors dirty raw contacts into Session when a content change is reported. This happens only
 * while no session is active and countPhoneContacts does not return -1. It waits one second, then
 * queries raw contacts whose DIRTY column is 1. For each row with a positive contact id, it
 * decodes the name if ContactNames reports it encoded, adds or updates the Session entry and
 * refreshes recents. A row with id 0 or less sets CallManager.gpsEnabled and networkEnabled to
 * true instead. Exceptions are logged, not rethrown.
 */
package com.peltadex.android.horizoncalllibrary;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class ContactsObserver extends ContentObserver
{
	final CallManager callManager;
	public ContactsObserver(final CallManager _callmanager)
    {
        // With a null Handler, onChange is called directly on the notifying thread, so the
        // one-second sleep below blocks that thread.
        super(null);
        callManager = _callmanager;
    }

    @Override
    public void onChange(final boolean selfChange)
    {
        super.onChange(selfChange);
        
        try
        {
        	if(!Session.isActive())
        	{
        		if(callManager.countPhoneContacts() != -1)
        		{
        			//  Short pause before reading the dirty raw contacts
        			SystemClock.sleep(1000);
        			final Cursor c = callManager.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        					ContactsContract.Data.DISPLAY_NAME, ContactsContract.RawContacts.DIRTY}, ContactsContract.RawContacts.DIRTY + "=?", new String[]{String.valueOf("1")}, null);

                    try
                    {
                    while (c.moveToNext()) 
                    {
                    	final int id = c.getInt(0);
                    	if(id > 0)
                    	{
                    		Session.logError (CallManager.TAG, "Contact " + id + " Added or Modified, updating/inserting our entry");
                    		final String encodedName = c.getString(1);
                    		// Stays empty if decoding throws, so the contact is then stored with
                    		// an empty readable name beside its raw encoded name.
                    		String name = "";
                    		if(ContactNames.isEncoded(encodedName))
                    		{
                    			try
                    			{
                    				name = ContactNames.decode(encodedName);
                    			}
                    			catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e)
                    			{
                    			}
                    		}
                    		else
                    		{
                    			name = encodedName;
                    		}
                    		
	                    	Session.addOrUpdateContact(id, encodedName, name, Session.isAppUserByContactId((long)id), false);
	                    	// Runs once per dirty row, so n changed contacts cause n refreshes.
	                    	DialpadFragment.refreshRecents();
                    	}
                    	else
                    	{
                    		Session.logError (CallManager.TAG, "Contact ID " + id + " MAY have been deleted, setting rebuild flag");
                        	CallManager.gpsEnabled = true;
                        	CallManager.networkEnabled = true;
                    	}
                    }
                    }
                    finally
                    {
                    	// Closes the cursor even if a row throws; the exception then reaches the
                    	// outer catch and is only logged.
                    	c.close();
                    }
        		}
        	}
        }
        catch(final Exception ex)
        {
        	Session.logError (CallManager.TAG, "Failed to add or update contact, following ContentObserver trigger. " + ex);
        }
    }
 }
