/*
 * Checks whether the app is exempt from battery optimisation, and opens the system screen where
 * such exemptions are managed.
 */
package com.peltadex.android.horizoncalllibrary;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class BatteryOptimisation {
    private static final String TAG = BatteryOptimisation.class.getName();

    @TargetApi(23)
    public static Boolean isBatteryOptimisationIgnored(Context context) {
        Boolean bool;
        try {
            // isIgnoringBatteryOptimizations exists from API 23. On older systems the
            // NoSuchMethodError, or any other exception, makes the method report true, so callers
            // treat the app as exempt.
            bool = Boolean.valueOf(((PowerManager) context.getSystemService("power")).isIgnoringBatteryOptimizations(context.getPackageName()));
        } catch (NoSuchMethodError | Exception unused) {
            bool = Boolean.valueOf(true);
        }
        return bool;
    }

    public static void openBatterySettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device with no activity for this action only gets an error logged, and the caller
            // is not told.
            Session.logError(TAG, "OS unable to display a Battery Optimisation Settings screen: " + e.getMessage());
        }
    }
}
