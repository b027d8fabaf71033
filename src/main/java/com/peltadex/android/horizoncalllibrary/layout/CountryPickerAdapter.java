/*
 * Feeds a country list, filtered by search text, to a list view. Each row shows a name and a
 * "+"-prefixed code and carries its own click listener. The constructor loads once through the
 * picker's countryIndex, which fills the picker's lists and sets the static default index. A row
 * click goes through CountryClickListener to selectCountry, which records the position and closes
 * the picker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class CountryPickerAdapter implements ListAdapter
{

	final RegisterCountryPicker picker;
	
	protected Activity activity;

	public CountryPickerAdapter(RegisterCountryPicker picker,Activity activity,String searchText)
	{
		this.picker = picker;
		this.activity = activity;
		loadCountries(activity, searchText);
	}

	/**
	 * The position is a row index in the filtered list, stored statically before the picker
	 * finishes.
	 */
	public void selectCountry(int position)
	{
		RegisterPhoneFragment.setPreselectedCountry(position);
	picker.finish();
	}
	
	public void loadCountries(Activity activity,String searchText)
	{
		// Fills countryList, filteredList and displayedList in place from searchText; rows read
		// names from filteredList and codes from countryList at the same index.
		picker.countryIndex.loadCountryCodes(activity, picker.countryList, picker.filteredList , picker.displayedList, searchText);
		RegisterCountryPicker.defaultIndex = picker.countryIndex.getSelectedIndex();		
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public int getCount()
	{
		return picker.filteredList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return picker.countryList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(LayoutResources.spinner_country_code, null);
		}
		
		RelativeLayout layoutCountryCode = (RelativeLayout)convertView.findViewById(ViewIds.relativeLayoutCountryCode);
		// Each call attaches a new listener with the current position, so a recycled row never
		// keeps its old index.
		layoutCountryCode.setOnClickListener(new CountryClickListener(this,position));
		
		TextView textViewCountryname = (TextView)convertView
				.findViewById(ViewIds.textViewCountryName);
		
		TextView textViewCountrycode = (TextView)convertView
				.findViewById(ViewIds.textViewCountryCode);
		
		String sCountryName = picker.filteredList.get(position);
		String sCountryCode = picker.countryList.get(position);
		
		textViewCountryname.setText(sCountryName);
		textViewCountrycode.setText("+" + sCountryCode);
		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Rows are disabled as list items, so taps reach selectCountry only through the row
		// layout's own listener.
		return false;
	}

	/**
	 * Observers are not kept, so later changes to the picker's lists are not announced to the list
	 * view.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	}

}
