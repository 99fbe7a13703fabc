/*
 * Process-wide holder for the localized country and capital name arrays read from resources.
 */
package com.lorviza.geoquiz;

import android.content.Context;

public class I18NCountries {

	public CharSequence[] countryNames;
	public CharSequence[] capitalNames;
	private static I18NCountries instance;

	private I18NCountries(Context context) {
		countryNames = context.getResources().getTextArray(R.array.country_names);
		capitalNames = context.getResources().getTextArray(R.array.capital_names);
	}

	/**
	 * Each call replaces the holder; getInstance returns null until init has run.
	 */
	public static void init(Context context) {
		instance = new I18NCountries(context);
	}

	public static I18NCountries getInstance() {
		return instance;
	}
}
