/*
 * Holds one country's data and its per-category answer statistics, filled from one database cursor
 * row plus localized names. Three categories (shape, capital, flag) each keep an all/correct count
 * pair and a lazily computed percentage cached in a float that uses -1 as "not yet computed".
 * getAccuracy averages the categories that have attempts, and each percentage is rounded half-up
 * to two decimals by round. I18NCountries must be initialized before parseCursor runs, because
 * names are looked up there by id.
 */
package com.lorviza.geoquiz;

import android.database.Cursor;

import java.io.Serializable;
import java.math.BigDecimal;

public class CountryToDraw implements Serializable {
	public String countryName;
	public String draw;
	public String capital;
	public String continent;
	public String wikipedia;
	/**
	 * Cached overall percentage; -1 means not computed yet, and once set it is never recomputed.
	 */
	private float accuracy = -1;
	public String shape;
	public int id;
	public int shapeAll;
	public int shapeCorrect;
	private float shapeAccuracy = -1;
	public int capitalAll;
	public int capitalCorrect;
	private float capitalAccuracy = -1;
	public int flagAll;
	public int flagCorrect;
	private float flagAccuracy = -1;

	/**
	 * Reads the cursor's current row; _id is 1-based, so index id - 1 picks the matching entry
	 * from the localized name arrays.
	 */
	public void parseCursor(Cursor cursor) {
		this.id = cursor.getInt(cursor.getColumnIndex("_id"));
		this.countryName = (String) I18NCountries.getInstance().countryNames[id - 1];
		this.draw = cursor.getString(cursor.getColumnIndex("DRAWABLE"));
		this.capital = (String) I18NCountries.getInstance().capitalNames[id - 1];
		this.continent = cursor.getString(cursor.getColumnIndex("CONTINENT"));
		this.shape = cursor.getString(cursor.getColumnIndex("SHAPE"));
		this.shapeAll = cursor.getInt(cursor.getColumnIndex("SHAPE_ALL"));
		this.shapeCorrect = cursor.getInt(cursor.getColumnIndex("SHAPE_CORRECT"));
		this.flagAll = cursor.getInt(cursor.getColumnIndex("FLAG_ALL"));
		this.flagCorrect = cursor.getInt(cursor.getColumnIndex("FLAG_CORRECT"));
		this.capitalAll = cursor.getInt(cursor.getColumnIndex("CAPITAL_ALL"));
		this.capitalCorrect = cursor.getInt(cursor.getColumnIndex("CAPITAL_CORRECT"));
		this.wikipedia = cursor.getString(cursor.getColumnIndex("WIKIPEDIA"));
	}
	
	/**
	 * Averages only categories with attempts: shape 3/4 (75.0) and flag 1/2 (50.0) with no capital
	 * answers gives (75 + 50) / 2 = 62.5; with no attempts at all the result is 0.
	 */
	public float getAccuracy() {
		if (accuracy == -1) {
			// Passing -1 keeps a category with zero attempts at the sentinel, so the checks below
			// leave it out of the average.
			getShapeAccuracy(-1);
			getFlagAccuracy(-1);
			getCapitalAccuracy(-1);
			float res = 0;
			int counter = 0;
			if (shapeAccuracy != -1) {
				counter++;
				res += shapeAccuracy;
			}
			if (capitalAccuracy != -1) {
				counter++;
				res += capitalAccuracy;
			}
			if (flagAccuracy != -1) {
				counter++;
				res += flagAccuracy;
			}
			if (counter > 0) {
				accuracy = round(2, res, counter);
			} else {
				accuracy = 0;
			}
		}
		return accuracy;
	}

	/**
	 * Percentage of correct shape answers; emptyResult is stored only when there are no attempts,
	 * and whatever the first call stores is returned by every later call unless it was -1.
	 */
	public float getShapeAccuracy(float emptyResult) {
		if (shapeAccuracy == -1) {
			if (shapeAll == 0) {
				shapeAccuracy = emptyResult;
			} else {
				// The int product is divided as floats, so 2 of 3 gives 66.67 after rounding.
				shapeAccuracy = round(2, shapeCorrect * 100, shapeAll);
			}
		}
		return shapeAccuracy;
	}
	
	public float getCapitalAccuracy(float emptyResult) {
		if (capitalAccuracy == -1) {
			if (capitalAll == 0) {
				capitalAccuracy = emptyResult;
			} else {
				capitalAccuracy = round(2, capitalCorrect * 100, capitalAll);
			}
		}
		return capitalAccuracy;
	}
	
	public float getFlagAccuracy(float emptyResult) {
		if (flagAccuracy == -1) {
			if (flagAll == 0) {
				flagAccuracy = emptyResult;
			} else {
				flagAccuracy = round(2, flagCorrect * 100, flagAll);
			}
		}
		return flagAccuracy;
	}

	/**
	 * Going through String.valueOf makes BigDecimal round the float's short decimal form
	 * (66.666664) rather than its exact binary value.
	 */
	private float round(int scale, float d1, float d2) {
		return new BigDecimal(String.valueOf(d1 / d2)).setScale(scale, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}
	
	@Override
	public String toString() {
		return "[id: " + id + " countryName:" + countryName + " draw:" + draw
				+ " capital:" + capital + " continent:" + continent
				+ " shape:" + shape + " wikipedia:" + wikipedia + "] ";
	}

}
