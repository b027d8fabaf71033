/*
 * Lets the user edit GPS latitude and longitude, country and area codes, and automatic call
 * quality switching, all kept in UserSettingsStore. Each resume fills the fields from the store
 * through refreshFields, and onDestroy writes them back through saveFields, so edits are saved
 * only when the screen is destroyed. The edit fields are static so updateGpsFields can refresh the
 * coordinates from outside the instance once the screen has been created. keyboardShown records
 * whether showKeyboard has already toggled the soft keyboard on, and hideKeyboard and
 * onBackPressed clear it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsCallActivity extends HorizonActivity
{
	// the screen's code for the statistics
	{
		activityType = "K3";
	}

	/**
	 * Holds MainActivity's instance, not this screen.
	 */
	protected Activity activity;
	
	protected Button backButton;
	protected EditText dummyEditText;
	protected boolean keyboardShown = false;
	
	protected static EditText latitudeEditText;
	protected static EditText longitudeEditText;
	protected static EditText countryCodeEditText;
	protected static EditText areaCodeEditText;
	protected static Button setCountryCodeButton;
	protected static Button setGpsButton;
	protected static ToggleButton autoQualityToggle;
	protected static LinearLayout autoQualityRow;
	protected static String countryCodeLabel;
	/** How the GPS fields show a coordinate; saveFields compares a field with it. */
	protected static final DecimalFormat gpsFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

	public static void updateGpsFields()
	{
		// Only latitude is checked because onCreate sets both coordinate fields together.
		if (latitudeEditText != null)
		{
			latitudeEditText.setText(gpsFormat.format(UserSettingsStore.getFloat(SettingKey.GPSLatitude)));
			longitudeEditText.setText(gpsFormat.format(UserSettingsStore.getFloat(SettingKey.GPSLongitude)));
		}
	}
	
	protected void GetGPS()
	{
		// This screen is passed both as context and as the task's owner.
		SettingsCallDistanceTask task = new SettingsCallDistanceTask(this, this);
		task.executeSafely(new String[] {});
	}
	
	public void SetCountryCode(View view)
	{
		showKeyboard(view);
		countryCodeEditText.requestFocus();
	}

	protected void refreshFields()
	{
		updateGpsFields();
		int countryCode = UserSettingsStore.getInt(SettingKey.CountryCode);
		// A stored 0 counts as unset and shows an empty field, which saveFields then skips.
		if (countryCode != 0)
		{
			countryCodeEditText.setText(countryCode + "");
		}
		else
		{
			countryCodeEditText.setText("");
		}
		int areaCode = UserSettingsStore.getInt(SettingKey.AreaCode);
		if (areaCode != 0)
		{
			// The area code field is shown only when a non-zero value is stored.
			areaCodeEditText.setVisibility(View.VISIBLE);
			areaCodeEditText.setText(areaCode + "");
		}
		else
		{
			areaCodeEditText.setVisibility(View.GONE);
			areaCodeEditText.setText("");
		}
		
		boolean enableQualitySwitching = UserSettingsStore.getBoolean(SettingKey.EnableAutomaticQualitySwitching);
		autoQualityToggle.setChecked(enableQualitySwitching);
	}
	
	protected void showKeyboard(View view)
	{
		if (view != null)
		{
			if (MainActivity.getInstance() != null)
			{
				// The call toggles the keyboard, so without this flag a second tap would close it
				// again.
				if (!keyboardShown)
				{
					InputMethodManager imm = (InputMethodManager)MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
				keyboardShown = true;
			}
		}
	}
	
	/**
	 * Each field is parsed and stored on its own. Empty or unparsable text leaves that stored
	 * setting unchanged and does not affect the other fields. A coordinate left as updateGpsFields
	 * shows it, rounded, is not stored either, so the stored value keeps its precision.
	 */
	protected void saveFields()
	{
		try
		{
			// Parsing first means empty or non-numeric text throws before the comparison and the
			// store is not touched.
			float gpsLatitude = Float.valueOf(latitudeEditText.getText().toString());
			// Text still equal to the rounded display, such as "51.51" for a stored 51.50735, is
			// not written back; typing "51.5" stores 51.5.
			if (!latitudeEditText.getText().toString().equals(gpsFormat.format(UserSettingsStore.getFloat(SettingKey.GPSLatitude))))
			{
				UserSettingsStore.setFloat(SettingKey.GPSLatitude, gpsLatitude);
			}
		}
		catch (Exception ex)
		{
		}
		try
		{
			float gpsLongitude = Float.valueOf(longitudeEditText.getText().toString());
			if (!longitudeEditText.getText().toString().equals(gpsFormat.format(UserSettingsStore.getFloat(SettingKey.GPSLongitude))))
			{
				UserSettingsStore.setFloat(SettingKey.GPSLongitude, gpsLongitude);
			}
		}
		catch (Exception ex)
		{
		}
		try
		{
			int countryCode = Integer.valueOf(countryCodeEditText.getText().toString());
			UserSettingsStore.setInt(SettingKey.CountryCode, countryCode);
		}
		catch (Exception ex)
		{
		}
		try
		{
			int areaCode = Integer.valueOf(areaCodeEditText.getText().toString());
			UserSettingsStore.setInt(SettingKey.AreaCode, areaCode);
		}
		catch (Exception ex)
		{
		}
	}
	
	protected void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the dummy field's window token, which belongs to this screen's window.
		imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
		keyboardShown = false;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The keyboard closes with the back press, so the flag is reset for the next showKeyboard
		// call.
		keyboardShown = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutResources.settings_call);
		activity = MainActivity.instance;
		countryCodeLabel = getResources().getString(StringResourceIds.Text_Country_Code);
		
		backButton = (Button) findViewById(ViewIds.buttonBack);
		dummyEditText = (EditText) findViewById(ViewIds.editTextDummy);
		
		backButton.setOnClickListener(new SettingsCallCloseListener(this));
		latitudeEditText = (EditText) findViewById(ViewIds.editTextGPSLatitude);
		longitudeEditText = (EditText) findViewById(ViewIds.editTextGPSLongitude);
		countryCodeEditText = (EditText) findViewById(ViewIds.editTextCountryCode);
		areaCodeEditText = (EditText) findViewById(ViewIds.editTextAreaCode);
		setCountryCodeButton = (Button) findViewById(ViewIds.buttonSetCountryCode);
		setGpsButton = (Button) findViewById(ViewIds.buttonSetGPS);
		autoQualityRow = (LinearLayout) findViewById(ViewIds.tableRowAutoQualitySwitch);
		autoQualityToggle = (ToggleButton) findViewById(ViewIds.toggleButtonAutoQualityAdjustment);
		setCountryCodeButton.setOnClickListener(new SettingsCallCountryCodeListener(this));
		setGpsButton.setOnClickListener(new SettingsCallGpsListener(this));
		
		boolean showQualitySwitch = UserSettingsStore.getBoolean(SettingKey.AllowAutomaticQualitySwitching);
		if (showQualitySwitch)
		{
			autoQualityRow.setVisibility(View.VISIBLE);
		}
		else
		{
			autoQualityRow.setVisibility(View.GONE);
		}
		
		// The listener is attached before setChecked, so restoring the stored state can invoke it
		// when that state differs from the layout default.
		autoQualityToggle.setOnCheckedChangeListener(new AutomaticQualitySwitchListener(this));

		boolean enableQualitySwitching = UserSettingsStore.getBoolean(SettingKey.EnableAutomaticQualitySwitching);
		autoQualityToggle.setChecked(enableQualitySwitching);
		
		// request the onscreen keyboard for the input fields
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(countryCodeEditText, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(areaCodeEditText, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(latitudeEditText, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(longitudeEditText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // Fields are saved on destroy rather than on pause, so edits are stored only when the
	    // screen is closed.
	    saveFields();
	    hideKeyboard();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshFields();
	}	
}
