/*
 * Static wrapper over one private SharedPreferences file for user settings and game progress.
 * initPreferences must run first, since every getter and setter uses the static field it sets.
 * Each setter writes one key with a synchronous commit, and each getter has a fixed default for a
 * missing key.
 */
package com.lorviza.geoquiz;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	
	/**
	 * Vibration durations exposed as constants.
	 */
	public static final int VIBRATE_LONG = 350;
	public static final int VIBRATE_SHORT = 50;
	
	public static SharedPreferences preferences;
	private static final String DB_INITIALIZED = "db_initialized";

	public static void initPreferences(Context context) {
		preferences = context.getSharedPreferences("nationsquiz", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Returns an empty string when no country was stored.
	 */
	public static String getCountry() {
		return preferences.getString("country", "");
	}

	public static void setCountry(String country) {
		// Stored upper-cased, so a null country fails here before anything is written.
		country = country.toUpperCase();
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putString("country", country);
		editor.commit();
	}

	public static String getUserName() {
		return preferences.getString("username", "");
	}

	public static void setUserName(String userName) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putString("username", userName);
		editor.commit();
	}

	public static final boolean vibrate() {
		return true;
	}

	public static boolean getReviewedApp() {
		return preferences.getBoolean("app_reviewed", false);
	}

	public static void setReviewedApp(boolean reviewedApp) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putBoolean("app_reviewed", reviewedApp);
		editor.commit();
	}

	/**
	 * -1 when no challenge has been recorded.
	 */
	public static long getLastChallangePlayed() {
		return preferences.getLong("last_challange_played", -1);
	}

	public static void setLastChallangePlayed(long date) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putLong("last_challange_played", date);
		editor.commit();
	}

	public static int getDaysPlayedInRow() {
		return preferences.getInt("days_in_row", 0);
	}

	public static void setDaysPlayedInRow(int days) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putInt("days_in_row", days);
		editor.commit();
	}

	/**
	 * Reads the key named by DB_INITIALIZED, with false as default.
	 */
	public static boolean getBillingInitialized() {
		return preferences.getBoolean(DB_INITIALIZED, false);
	}

	public static void setBillingInitialized(boolean initialized) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putBoolean(DB_INITIALIZED, initialized);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install reports that the database needs deleting until false is
	 * stored.
	 */
	public static boolean getNeedDeleteDatabase() {
		return preferences.getBoolean("needDeleteDatabase", true);
	}

	public static void setNeedDeleteDatabase(boolean needDelete) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putBoolean("needDeleteDatabase", needDelete);
		editor.commit();
	}
	
	/**
	 * The Integer is unboxed on put, so null fails before the write.
	 */
	public static void setAdsFrequency(Integer frequency) {
		SharedPreferences.Editor editor = Prefs.preferences.edit();
		editor.putInt("ads_frequency", frequency);
		editor.commit();
	}
	
	/**
	 * Defaults to 50 when nothing has been stored.
	 */
	public static int getAdsFrequency() {
		return preferences.getInt("ads_frequency", 50);
	}
}
