/*
 * Counts this installation as an app user only when two stored settings are both present: a
 * positive user extension and a non-empty terminal id.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * Whether this installation is an activated user of the service (it has a user extension and a
 * terminal id from activation). Pushed data for anyone else is refused.
 */
public final class UserValidation {

	private UserValidation() {
	}

	public static boolean isAppUser() {
		// The && stops at the first check that fails, so the terminal id is read only when the
		// extension is positive.
		return UserSettingsStore.getLong(SettingKey.UserExt) > 0
				&& StringUtils.isNotEmpty(UserSettingsStore.getString(SettingKey.TerminalID));
	}
}
