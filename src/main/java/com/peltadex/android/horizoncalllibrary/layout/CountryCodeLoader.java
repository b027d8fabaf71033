/*
 * Reads the bundled country list resource, where each line holds a dialing code, a country name
 * and an ISO code separated by commas. Entries whose name contains the filter, ignoring case, are
 * appended to three parallel caller lists. A default index into those lists is then kept for
 * getSelectedIndex.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.RawRes;
import com.peltadex.android.horizoncalllibrary.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class CountryCodeLoader {

	private static final String TAG = CountryCodeLoader.class.getName();
	protected int selectedIndex;
	
	public int getSelectedIndex() {
		return selectedIndex;
	}


	public void loadCountryCodes(Activity activity,List<String> countryCodes,List<String> countries,List<String> countryIsos,String filter) {
		InputStream inputStream;
		try {
			inputStream = activity.getResources().openRawResource(RawRes.country_list);
			InputStreamReader in = new InputStreamReader(inputStream);
			BufferedReader buff = new BufferedReader(in);
			String line;
			try {
				while ((line = buff.readLine()) != null) {
					String lineAry[] = line.split(",");
					String strCode = lineAry[0];
					String strCountry = lineAry[1];
					String strIso = lineAry[2];
					// An empty filter matches every line; the lists are only appended to, so
					// callers should pass empty lists.
					if (strCountry.toLowerCase().contains(filter.toLowerCase())) {
						countryCodes.add(strCode);
						countries.add(strCountry);
						countryIsos.add(strIso);
					}
				}
				
				// Falls back from the session's default country to US and then to 0, so an empty
				// result gives 0.
				selectedIndex = countryIsos.indexOf(Session.defaultCountryLocale);
				if (selectedIndex == -1) {
					selectedIndex = countryIsos.indexOf("US");
				}
				if (selectedIndex == -1) {
					selectedIndex = 0;
				}
			} catch (IOException e) {
				// a read error ends loading; the stream is still closed below
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					Session.logError(TAG, "Exception reading country codes", e);
				}
			}

		} catch (Exception e) {
			Session.logError(TAG, "Exception reading country codes", e);
			
		}
	}
	
}
