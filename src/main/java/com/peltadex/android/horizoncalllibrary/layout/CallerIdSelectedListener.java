/*
 * Stores the caller ID chosen in the spinner as a long under the UserCID setting, reading the
 * chosen entry from SettingsFragment.callerIds by position.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

final class CallerIdSelectedListener implements OnItemSelectedListener {
	
	CallerIdSelectedListener(){
    	    	
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    // Each entry must be a string of decimal digits; for example "441234" becomes 441234L,
	    // while a non-numeric entry throws NumberFormatException.
	    Long callerID = Long.parseLong(SettingsFragment.callerIds.get(position));
	    
		UserSettingsStore.setLong( SettingKey.UserCID, callerID);
	    
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) {
	}

}
