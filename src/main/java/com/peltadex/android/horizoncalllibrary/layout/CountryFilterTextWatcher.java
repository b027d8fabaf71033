/*
 * Each change to the country filter box passes the whole new text to the picker's filterCountries,
 * so the list is rebuilt on every keystroke, including deletions down to an empty box.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rebuilds the country list from the filter text on every change.
 */
class CountryFilterTextWatcher implements TextWatcher {

  final RegisterCountryPicker picker;

  CountryFilterTextWatcher(RegisterCountryPicker picker) {
    this.picker = picker;
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // onTextChanged is used rather than afterTextChanged; s already holds the changed text at this
    // point, so the filter sees the same string the box shows.
    picker.filterCountries(s.toString());
  }
}
