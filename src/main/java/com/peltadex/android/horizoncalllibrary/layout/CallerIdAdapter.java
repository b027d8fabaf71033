/*
 * Spinner adapter that lists the caller IDs held in the static SettingsFragment.callerIds list.
 * The count, the items and the row text all read that list directly, and item IDs are just list
 * positions.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class CallerIdAdapter extends ArrayAdapter implements SpinnerAdapter  {

	protected Activity activity;
	
	final SettingsFragment owner;

	   
 	public CallerIdAdapter(SettingsFragment owner){
 		// The ArrayAdapter's own backing list is left empty; this does not matter because getCount
 		// and getItem are overridden to read callerIds instead.
 		super(MainActivity.instance,LayoutResources.spinner_caller_ids_textview);
 	
		activity = MainActivity.instance;
		
		this.owner = owner;
 		
	}
		

	
	  /**
	   * The position is used as a list index, so it must lie between 0 and callerIds.size() minus
	   * 1.
	   */
	  public String getCallerId(int id) {
	    return SettingsFragment.callerIds.get(id);
		  }

	@Override
	public int getCount() {
	    return SettingsFragment.callerIds.size();
	  }

	  @Override
	  public Object getItem(int id) {
	    return getCallerId(id);
	  }

	  @Override
	  public long getItemId(int id) {
	    return id;
	  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// Spinners pass back recycled rows, so a new row is inflated only when there is none
			// to reuse, and the text is reset either way.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						LayoutResources.spinner_caller_ids, parent, false);
			}

			final TextView textView = (TextView) convertView.findViewById(
					com.peltadex.android.horizoncalllibrary.ViewIds.textViewCallerId);
			// Sets the text on every call, so a reused row never keeps the caller ID of its
			// previous position.
			textView.setText(SettingsFragment.callerIds.get(position));

			return convertView;

	}

}
