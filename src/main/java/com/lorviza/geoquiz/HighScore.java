/*
 * Plain high-score record with a map form.
 */
package com.lorviza.geoquiz;

import java.util.HashMap;

public class HighScore {
	public int id;
	public String name;
	public int points;
	public float effective;
	public int createDate;
	
	public HighScore() {}
	
	public HighScore(int id, String name, int points, float effective, int createDate) {
		this.id = id;
		this.name = name;
		this.points = points;
		this.effective = effective;
		this.createDate = createDate;
	}
	
	/**
	 * The map carries id, name, points and effectiveness as strings; createDate is not included.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(id));
		map.put("playerName", name);
		map.put("points", String.valueOf(points));
		map.put("effective", String.valueOf(effective));
		return map;
	}
}
