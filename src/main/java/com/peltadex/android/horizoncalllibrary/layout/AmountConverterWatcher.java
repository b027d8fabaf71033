/*
 * Shows a live converted amount: whenever the watched text changes, the source field's number is
 * divided by the stored rate and written into the target field with a "Ξ " prefix, or as "Ξ -.--"
 * when no rate is saved, the text is empty or it does not parse.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;

class AmountConverterWatcher implements TextWatcher {

	final EttieRequestAnAgentActivity activity;
	final EditText sourceField;
	final EditText targetField;
	
	AmountConverterWatcher(EttieRequestAnAgentActivity activity, EditText sourceField, EditText targetField) {
		super();
		this.activity = activity;
		this.sourceField = sourceField;
		this.targetField = targetField;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Reads sourceField rather than s. Example: "100" with a stored rate of 3 gives 33.333…, which
	 * "####.####" with FLOOR cuts to "Ξ 33.3333"; 100 with rate 2000 gives 0.05, shown as "Ξ .05"
	 * because the integer part has no forced digit.
	 */
	public void afterTextChanged(Editable s) {
		String text = sourceField.getText().toString();
		
		if(UserSettingsStore.hasSetting(SettingKey.EttieEthereumRate) && StringUtils.isNotEmpty(text)) {
			try {
			double converted = Double.parseDouble(text) / UserSettingsStore.getFloat(SettingKey.EttieEthereumRate);
			DecimalFormat df = new DecimalFormat("####.####");
			df.setRoundingMode(RoundingMode.FLOOR);
	        
			String stringConverted = df.format(converted);
			targetField.setText("Ξ " + stringConverted);
			} catch (NumberFormatException ex) {
				targetField.setText("Ξ -.--");
			}
		} else {
			targetField.setText("Ξ -.--");
		}
	}

}
