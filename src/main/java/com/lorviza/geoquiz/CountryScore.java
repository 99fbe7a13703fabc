/*
 * A high score that also stores a country code beside the inherited name, points, effectiveness
 * and date.
 */
package com.lorviza.geoquiz;

public class CountryScore extends HighScore {
	public String countryCode;
	
	public CountryScore(int id, String playerName, int points, String countryCode, float effective, int date) {
		super(id, playerName, points, effective, date);
		this.countryCode = countryCode;
	}
	
}
