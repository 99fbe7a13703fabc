/*
 * Keeps the achievement list in memory, marks achievements as made in the database and notifies a
 * listener. One shared instance is bound either to the adapter's database or to a database handed
 * in while the table is created. Game code calls afterAnswer, roundEnd and challangeEnd with a
 * LogicDataContainer. Each of their checks unlocks a code only in CHALLENGE mode and only while
 * the cached made-map says it is not yet made. madeAchievment writes the row, reloads the cache
 * and map, and then calls the listener, so setAchievementsListener has to run before any unlock.
 */
package com.lorviza.geoquiz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorviza.geoquiz.LogicDataContainer;
import com.lorviza.geoquiz.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AchievementHandler {

	private static AchievementHandler dh;
	private SQLiteDatabase db;
	/**
	 * Cache filled by getAchievments; null means it must be read again.
	 */
	private ArrayList<Achievement> mAchievements;
	private AchievementsListener mAchievementsListener;

	/**
	 * Maps each code to its made flag and is rebuilt every time the cache is read from the
	 * database.
	 */
	private HashMap<String, Boolean> mAchievmentsMadeMap;

	private AchievementHandler(Context context) {
		this.db = AchievementAdapter.getInstance(context).getWritableDatabase();

		// Loading the list here fills the made-map before any check reads it.
		this.getAchievments();
	}
	
	private AchievementHandler(SQLiteDatabase sqlDB) {
		this.db = sqlDB;
		this.getAchievments();
	}

	/**
	 * Whichever overload runs first decides the database; later calls return that instance and
	 * ignore their argument.
	 */
	public static AchievementHandler getInstance(SQLiteDatabase sqliteDb) {
		if (dh == null) {
			dh = new AchievementHandler(sqliteDb);
		}
		return dh;
	}
	
	public static AchievementHandler getInstance(Context context) {
		if (dh == null) {
			dh = new AchievementHandler(context);
		}
		return dh;
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	/****************************
	 * CREATING Achievments
	 ****************************
	 */
	public void addAchievments() {
		
		addAchievment("five_in_row");
		addAchievment("ten_in_row");
		addAchievment("multi_score");
		addAchievment("mega_score");
		addAchievment("monster_score");
		addAchievment("baby");
		addAchievment("rookie");
		addAchievment("sunday_player");
		addAchievment("pupil");
		addAchievment("student");
		addAchievment("trip_man");
		addAchievment("trip_advisor");
		addAchievment("adventure_man");
		addAchievment("geo_doctor");
		addAchievment("globetrotter");
		addAchievment("geo_professor");
		addAchievment("geo_maniac");
		addAchievment("perfect_game");
		addAchievment("round_master");
		addAchievment("game_master");
		addAchievment("accurate_shooter");
		addAchievment("fast_man");
		addAchievment("daily_player");
		addAchievment("supporter");
		addAchievment("friends_quiz");
		addAchievment("easy_training");
		addAchievment("medium_training");
		addAchievment("hard_training");
	}

	private void addAchievment(String code) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("made", "N");
		// create_date is set when the row is inserted and replaced with the unlock time by
		// madeAchievment.
		values.put("create_date", System.currentTimeMillis());
		
		// Inserting Row
		db.insert("achievments", null, values);
	}

	/**
	 * Updates the row and reloads the cache even if the code was already made, and the listener is
	 * called each time.
	 */
	public void madeAchievment(String code) {
		ContentValues values = new ContentValues();
		values.put("made", "Y");
		values.put("create_date", System.currentTimeMillis());

		// updating row
		db.update("achievments", values, "code = ?", new String[] { code });
		
		// Reloading keeps the made-map in step with the database, so checks later in the same call
		// skip codes just unlocked.
		resetAchivmentsCache();
		mAchievementsListener.achievementMade(code);
	}
	
	private void resetAchivmentsCache() {
		this.mAchievements = null;
		this.getAchievments();
	}
	
	/**
	 * Returns the cached achievements, loading them from the database if needed.
	 */
	public ArrayList<Achievement> getAchievments() {
		
		if (this.mAchievements != null)
			return this.mAchievements;

		Cursor cursor = db.query("achievments", null, null, null, null, null, null, null);
		ArrayList<Achievement> achievments = new ArrayList<Achievement>();

		if (cursor != null) {

			if (cursor.moveToFirst()) {

				do {
					Achievement ach = new Achievement();
					ach.code = cursor.getString(cursor.getColumnIndex("code"));
					ach.createDate = new Date(cursor.getLong(cursor.getColumnIndex("create_date")));
					// Any value other than 'Y' counts as not made.
					ach.made       = cursor.getString(cursor.getColumnIndex("made")).equals("Y");
					
					achievments.add(ach);
					

				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		
		this.mAchievements = achievments;
		createAchievmentMadeMap();
		return achievments;
	}
	
	private void createAchievmentMadeMap() {
		mAchievmentsMadeMap = new HashMap<String, Boolean>();
		for (Achievement achievement : mAchievements) {
			mAchievmentsMadeMap.put(achievement.code, achievement.made);
		}
	}
	
	/**
	 * @param round
	 *            from 1 to n
	 */
	public void beforeAnswer(LogicDataContainer logicData, int round, boolean correct, String mode) {
		
	}
	
	/**
	 * @param round
	 *            from 1 to n
	 */
	public void afterAnswer(LogicDataContainer logicData, int round, boolean correct, String mode) {
		// The streak, points and accuracy checks need a correct answer; fast_man below is checked
		// after every answer.
		if (correct) {

			// Streak codes fire only when inRow equals the threshold exactly. Points codes fire at
			// or above theirs, so several can unlock on one answer: 10000 points unlocks rookie,
			// sunday_player and pupil together if none were made.
			if (logicData.inRow.intValue() == 5 
					&& !mAchievmentsMadeMap.get("five_in_row")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("five_in_row");
			}

			if (logicData.inRow.intValue() == 10 
					&& !mAchievmentsMadeMap.get("ten_in_row")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("ten_in_row");
			}

			if (logicData.inRow.intValue() == 15 
					&& !mAchievmentsMadeMap.get("multi_score")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("multi_score");
			}

			if (logicData.inRow.intValue() == 25 
					&& !mAchievmentsMadeMap.get("mega_score")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("mega_score");
			}

			if (logicData.inRow.intValue() == 40 
					&& !mAchievmentsMadeMap.get("monster_score")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("monster_score");
			}

			if (logicData.points.intValue() >= 2000 
					&& !mAchievmentsMadeMap.get("rookie")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("rookie");
			}

			if (logicData.points.intValue() >= 5000 
					&& !mAchievmentsMadeMap.get("sunday_player")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("sunday_player");
			}

			if (logicData.points.intValue() >= 10000 
					&& !mAchievmentsMadeMap.get("pupil")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("pupil");
			}

			if (logicData.points.intValue() >= 15000 
					&& !mAchievmentsMadeMap.get("student")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("student");
			}

			if (logicData.points.intValue() >= 20000 
					&& !mAchievmentsMadeMap.get("trip_man")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("trip_man");
			}

			if (logicData.points.intValue() >= 25000 
					&& !mAchievmentsMadeMap.get("trip_advisor")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("trip_advisor");
			}

			if (logicData.points.intValue() >= 30000 
					&& !mAchievmentsMadeMap.get("adventure_man")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("adventure_man");
			}

			if (logicData.points.intValue() >= 35000 
					&& !mAchievmentsMadeMap.get("geo_doctor")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("geo_doctor");
			}

			if (logicData.points.intValue() >= 40000 
					&& !mAchievmentsMadeMap.get("globetrotter")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("globetrotter");
			}

			if (logicData.points.intValue() >= 45000 
					&& !mAchievmentsMadeMap.get("geo_professor")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("geo_professor");
			}

			if (logicData.points.intValue() >= 50000 
					&& !mAchievmentsMadeMap.get("geo_maniac")
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("geo_maniac");
			}

			// round counts from 1, so index round - 1 reads the current round's entry; 25 or more
			// there unlocks accurate_shooter.
			if (!mAchievmentsMadeMap.get("accurate_shooter")
					&& logicData.roundPosQuestionAmount.get(round - 1)
							.intValue() >= 25
					&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("accurate_shooter");
			}
		}

		// Runs on every answer and compares the round's roundAllQuestionAmount entry with 35.
		if (!mAchievmentsMadeMap.get("fast_man")
				&& logicData.roundAllQuestionAmount.get(round - 1).intValue() >= 35
				&& logicData.mode.equals("CHALLENGE")) {
			madeAchievment("fast_man");
		}
	}
	
	public void roundEnd(LogicDataContainer logicData, int round) {
		
		if (!mAchievmentsMadeMap.get("round_master")) {
			// Needs the round's positive count equal to its total and a total over 10. For
			// example, 12 and 12 qualify, but 10 and 10 do not.
			if (logicData.roundPosQuestionAmount.get(round - 1).intValue() == logicData.roundAllQuestionAmount
					.get(round - 1)
				&& logicData.roundAllQuestionAmount.get(round - 1).intValue() > 10
				&& logicData.mode.equals("CHALLENGE")) {
			madeAchievment("round_master");
			}
		}
	}
	
	public void challangeEnd(LogicDataContainer logicData) {
		//First game
		if (!mAchievmentsMadeMap.get("baby")
				&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("baby");
		}
		
		// Same rule over the whole challenge: both totals equal and the total over 30.
		if (!mAchievmentsMadeMap.get("game_master")
			&& logicData.allPosQuestionAmount.intValue() == logicData.allQuestionAmount
			&& logicData.allQuestionAmount.intValue() > 30
			&& logicData.mode.equals("CHALLENGE")) {
			madeAchievment("game_master");
		}
		
		// checkIfPlayedInRow runs before the mode test, so the day streak is updated in any mode
		// while daily_player is not made; once it is made, the streak is no longer updated here.
		if (!mAchievmentsMadeMap.get("daily_player")
				&& checkIfPlayedInRow(3)
				&& logicData.mode.equals("CHALLENGE")) {
				madeAchievment("daily_player");
		}

		if (!mAchievmentsMadeMap.get("perfect_game")
				&& logicData.getPercentScore() >= 0.95
				&& logicData.mode.equals("CHALLENGE")) {
			madeAchievment("perfect_game");
		}
	}
	
	public void appReviewed() {
		if (!mAchievmentsMadeMap.get("supporter")) {
			madeAchievment("supporter");
		}
	}
	
	public void inviteSent() {
		if (!mAchievmentsMadeMap.get("friends_quiz")) {
			madeAchievment("friends_quiz");
		}
	}

	
	/**
	 * Updates the stored streak and the last-played time as a side effect, so it must run once per
	 * finished challenge. The streak grows only when the last play falls on the day before by
	 * DAY_OF_YEAR, and a missed day sets it back to 0. For example, last 120 and current 121 give
	 * diff 1; across a year end, current counts on from the last year's days, so last 365 of 365
	 * and current 1 give diff 1.
	 */
	private boolean checkIfPlayedInRow(int lastDays){
		int days = Prefs.getDaysPlayedInRow();
		long lastChallangePlayed = Prefs.getLastChallangePlayed();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lastChallangePlayed);
		
		Calendar cur = Calendar.getInstance();
		
		int last = c.get(Calendar.DAY_OF_YEAR);
		int current = cur.get(Calendar.DAY_OF_YEAR);
		
		//If last year
		if (last > current) {
			// Uses the length of the last-played year, which is 366 in a leap year.
			current += c.getActualMaximum(Calendar.DAY_OF_YEAR);
		}  
		
		int diff = current - last;
		if (diff == 1) {
			days++;
			Prefs.setDaysPlayedInRow(days);
		} else if (diff != 0) {
			days = 0;
			Prefs.setDaysPlayedInRow(days);
		}
		
		// Stored after the comparison, so the next call measures from this challenge.
		Prefs.setLastChallangePlayed(cur.getTimeInMillis());
		
		// Starting from 0, days reaches 3 on the fourth day in a row, because the first day of a
		// run adds nothing.
		if (days >= lastDays) 
			return true;
		
		return false;
		
	}
	
	/**
	 * Difficulties 1, 2 and 3 each map to one training code; any other value unlocks nothing.
	 */
	public void trainingDifficultyFinished(int difficulty) {
		if (difficulty == 1) {
			madeAchievment("easy_training");
		} else if (difficulty == 2) {
			madeAchievment("medium_training");
		} else if (difficulty == 3) {
			madeAchievment("hard_training");
		}
	}
	
	public void setAchievementsListener(AchievementsListener l) {
		this.mAchievementsListener = l;
	}
	
	public static interface AchievementsListener {
		public void achievementMade(String code);
	}
}
