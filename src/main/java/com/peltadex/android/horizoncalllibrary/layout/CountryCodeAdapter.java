package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/************************************************************************************************
 * Fill the spinner with Country names and codes.
 ***********************************************************************************************/
public class CountryCodeAdapter extends BaseAdapter implements SpinnerAdapter
{

	/**
	 * Owns the country lists the adapter reads. They must be filled in place and kept in the same
	 * order.
	 */
	final RegisterActivity registerActivity;
	
	protected Activity activity;

	/** ********************************************************************************************
	 * The constructor.
	 * 
	 * @param registerActivity The register activity holding the country lists
	 * @param activity The Main activity
	 ************************************************************************************************/
	public CountryCodeAdapter(RegisterActivity registerActivity,Activity activity)
	{
		this.registerActivity = registerActivity;
		this.activity = activity;
		loadCountries(activity);
	}

	/** *********************************************************************************************
	 * Load the lists of country names and codes.
	 * 
	 * @param activity The main activity
	 ************************************************************************************************/
	public void loadCountries(Activity activity)
	{
		CountryCodeLoader ccl = new CountryCodeLoader();
		// An empty search text is passed, so the spinner gets the full list. The three lists on
		// the register activity are filled in place.
		ccl.loadCountryCodes(activity, registerActivity.countryList, registerActivity.countryNameList, registerActivity.countryCodeList, "");
		// Stored statically so the spinner can start on the loader's selected country.
		RegisterActivity.defaultSpinnerPosition = ccl.getSelectedIndex();
	}

	/** *********************************************************************************************
	 * Get the count of the number of entries in the array.
	 *
	 * @return The number of country names loaded from the array.
	 ************************************************************************************************/
	@Override
	public int getCount()
	{
		// The count comes from the name list, but getItem and getView also index countryList by
		// the same position. Both lists must have the same length and order.
		return registerActivity.countryNameList.size();
	}

	/** *********************************************************************************************
	 * Get the object at a position
	 * 
	 * @param position The position in the adapter
	 * @return The object associated with the adapter at a given position.
	 ************************************************************************************************/
	@Override
	public Object getItem(int position)
	{
		return registerActivity.countryList.get(position);
	}

	/** *********************************************************************************************
	 * @param position The position in the adapter
	 * @return The index of this country code (i.e. position).
	 ************************************************************************************************/
	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they change whenever the lists are reloaded.
		return position;
	}

	/** *********************************************************************************************
	 * Get the view at a particular position.
	 * 
	 * @param position The position in the adapter
	 * @param convertView The view to be populated
	 * @param parent The parent view/viewgroup
	 ************************************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused, and a new one is inflated only when none is given.
		if(convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(LayoutResources.spinner_country_code, null);
		}
		TextView textViewCountryname = (TextView)convertView.findViewById(ViewIds.textViewCountryName);
		TextView textViewCountrycode = (TextView)convertView.findViewById(ViewIds.textViewCountryCode);
		String sCountryName = registerActivity.countryNameList.get(position);
		String sCountryCode = registerActivity.countryList.get(position);
		textViewCountryname.setText(sCountryName);
		// Codes are stored without the plus sign, for example "44" is shown as "+44".
		textViewCountrycode.setText("+" + sCountryCode);
		return convertView;
	}

}
