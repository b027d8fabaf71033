/*
 * List screen for choosing a country, narrowed by a filter text. onCreate shows the unfiltered
 * list by passing an empty filter, and attaches a text watcher if the layout has a filter field.
 * It then selects the list position given by CountryCodeLoader.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class RegisterCountryPicker extends ListActivity
{
  protected static int selectedIndex = -1;
  protected final CountryCodeLoader countryIndex = new CountryCodeLoader();
  protected EditText filterField;
  protected List<String> countryList = new ArrayList();
  protected List<String> filteredList = new ArrayList();
  protected List<String> displayedList = new ArrayList();
  protected static int defaultIndex = 0;

  protected void filterCountries(String filter)
  {
    // Each call replaces the whole adapter with a new CountryPickerAdapter built for the given
    // text.
    this.setListAdapter(new CountryPickerAdapter(this, this, filter));
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(LayoutResources.register_country_chooser);
    this.filterField = ((EditText)this.findViewById(ViewIds.editTextFilter));
    // The watcher is attached only when the layout contains the filter field.
    if (this.filterField != null) {
      this.filterField.addTextChangedListener(new CountryFilterTextWatcher(this));
    }
    filterCountries("");

    this.getListView().setSelection(this.countryIndex.getSelectedIndex());
  }
}
