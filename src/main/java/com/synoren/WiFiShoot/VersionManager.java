package com.synoren.WiFiShoot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class VersionManager {
	private static final String PREFS = "WiFiShoot_VersionManager";
	private static final String KEY_LAUNCHED = "launched";

	/**
	 * True on the app's first launch only
	 * @param activity Activity being launched
	 * @return boolean true if the app was never launched before
	 */
	public static boolean isFirstLaunch(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if(prefs.getBoolean(KEY_LAUNCHED, false)) {
			return false;
		}
		prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
		return true;
	}
}
