/*
 * Tracks training progress in shared preferences: the current continent, question type and
 * difficulty, an in-progress flag, a highscore-update flag, and the best score for each continent,
 * type and difficulty. startTraining must run first, because the getters throw when their key is
 * missing. nextStep moves through types 1 to 3 and then on to the next continent in a fixed order.
 * After the last continent it raises the difficulty and reports the finished one to
 * AchievementHandler.
 */
package com.lorviza.geoquiz.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.Question;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.utils.Log;

public class TrainingProgress {

	private Context mContext;
	
	private static TrainingProgress instance;
	/**
	 * Same order that nextStep walks; getPoints and resetPoints use it to build score keys.
	 */
	private static String[] continents = new String[]{"north_america", "australia", "europe", "south_america", "asia", "africa"};
	
	private static final String KEY_CONTINENT = "continent";
	private static final String KEY_QUESTION_TYPE = "questionType";
	private static final String KEY_QUESTION_DIFFICULTY = "questionDifficulty";
	private static final String KEY_IS_TRAINING_IN_PROGRESS = "isInProgress";
	private static final String KEY_NEED_UPDATE = "needUpdate";

	
	private TrainingProgress(Context context) {
		this.mContext = context;
	}
	
	public static void init(Context context) {
		instance = new TrainingProgress(context);
	}

	public static TrainingProgress getInstance() {
		return instance;
	}
	
	public boolean isTrainingInProgress() {
		if (Prefs.getPreferences().getBoolean(KEY_IS_TRAINING_IN_PROGRESS, false))
			return true;
		else 
			return false;
	}
	
	public void startTraining() {
		SharedPreferences.Editor e = Prefs.getPreferences().edit();
		e.putBoolean(KEY_IS_TRAINING_IN_PROGRESS, true);
		e.putString(KEY_CONTINENT, "north_america");
		e.putInt(KEY_QUESTION_TYPE, Question.TYPE_COUNTRY_TO_FLAG);
		e.putInt(KEY_QUESTION_DIFFICULTY, 1);
		// resetPoints and setNeedsUpdateHighscore each commit their own editor before this one, so
		// the new training settings are written last.
		resetPoints();
		setNeedsUpdateHighscore(true);
		e.commit();
	}
	
	public void reset() {
		SharedPreferences.Editor e = Prefs.getPreferences().edit();
		e.putBoolean(KEY_IS_TRAINING_IN_PROGRESS, false);
		e.commit();
	}
	
	
	/**
	 * Throws until startTraining has stored a continent; reset clears only the in-progress flag,
	 * so these values stay readable after it.
	 */
	public String getContinent() {
		String continent = Prefs.getPreferences().getString(KEY_CONTINENT, null);
		if (continent == null)
			throw new RuntimeException("Training not started");
		
		return continent;
	}
	
	public int getQuestionType() {
		int questionType = Prefs.getPreferences().getInt(KEY_QUESTION_TYPE, -1);
		if (questionType == -1)
			throw new RuntimeException("Training not started");
		
		return questionType;
	}
	
	public int getQuestionDifficulty() {
		int questionDifficulty = Prefs.getPreferences().getInt(KEY_QUESTION_DIFFICULTY, -1);
		if (questionDifficulty == -1)
			throw new RuntimeException("Training not started");
		
		return questionDifficulty;
	}
	
	public void nextStep() {
		SharedPreferences.Editor edit = Prefs.getPreferences().edit();
		// After type 3 the type goes back to 1 and the continent advances; otherwise only the type
		// goes up, for example from 1 to 2.
		if (isNextStepWithNextCountry()) {
			//Go to next continent
			String continent = getContinent();
			edit.putInt(KEY_QUESTION_TYPE, Question.TYPE_COUNTRY_TO_FLAG);
			if (continent.equals("north_america")) { 
				edit.putString(KEY_CONTINENT, "australia");
			} else if (continent.equals("australia")) { 
				edit.putString(KEY_CONTINENT, "europe");
			} else if (continent.equals("europe")) { 
				edit.putString(KEY_CONTINENT, "south_america");
			} else if (continent.equals("south_america")) { 
				edit.putString(KEY_CONTINENT, "asia");
			} else if (continent.equals("asia")) { 
				edit.putString(KEY_CONTINENT, "africa");
			} else if (continent.equals("africa")) {
				//Start new difficulty
				int questionDifficulty = getQuestionDifficulty();
				// The finished difficulty is reported before the stored value goes up, for example
				// 1 is reported and 2 is stored; the handler acts only on 1 to 3.
				AchievementHandler.getInstance(mContext).trainingDifficultyFinished(questionDifficulty);
				edit.putInt(KEY_QUESTION_DIFFICULTY, questionDifficulty+1);
				edit.putString(KEY_CONTINENT, "north_america");
			}
		} else {
			edit.putInt(KEY_QUESTION_TYPE, getQuestionType() + 1);
		}
		
		// A continent outside the chain keeps its continent and difficulty, while the type still
		// goes back to 1.
		edit.commit();
	}
	
	public boolean isNextStepWithNextCountry() {
		if (getQuestionType() >= Question.TYPE_COUNTRY_TO_SHAPE)
			return true;
		
		return false;
	}
	
	public void updatePoints(int correct) {
		// Scores are kept per key continent_type_difficulty, for example europe_2_1, and only a
		// higher result replaces the stored best. The default of -1 means a first result, even 0,
		// is written.
		String key = getContinent()+"_"+getQuestionType()+"_"+getQuestionDifficulty();
		int prev = Prefs.getPreferences().getInt(key, -1);
		if (correct > prev) {
			Log.i(TrainingProgress.class.getSimpleName(), "corect:"+correct+" key:"+key);
			SharedPreferences.Editor e = Prefs.getPreferences().edit();
			e.putInt(key, correct);
			e.commit();
			
			// Set only when a new best was stored.
			setNeedsUpdateHighscore(true);
		} 
		
	}
	
	public void setNeedsUpdateHighscore(boolean needsUpdate) {
		SharedPreferences.Editor e = Prefs.getPreferences().edit();
		e.putBoolean(KEY_NEED_UPDATE, needsUpdate);
		e.commit();
	}
	
	public boolean isNeedUpdateHighscore() {
		return Prefs.getPreferences().getBoolean(KEY_NEED_UPDATE, false);
	}

	/**
	 * Sums the best results of all continents, question types and difficulties,
	 * each weighted by its difficulty.
	 * 
	 * @return total training points
	 */
	public int getPoints() {
		int points = 0;
		for (String continent : continents) {
			// i is the question type and j the difficulty, each from 1 to 3, matching the keys
			// updatePoints writes.
			for (int i = 1; i <= 3; i++) {
				for (int j = 1; j <= 3; j++) {
					String key = continent+"_"+i+"_"+j;
					final int corect = Prefs.getPreferences().getInt(key, 0);
					Log.i(TrainingProgress.class.getSimpleName(), "getPoints key:"+key+" points: "+corect);
					
					if (corect > 0) {
						// Each best score is multiplied by its difficulty, so 7 correct at
						// difficulty 3 adds 21.
						points += (corect*j);
					}
				}
			}
		}
		
		return points;
	}
	
	public void resetPoints() {
		SharedPreferences.Editor e = Prefs.getPreferences().edit();
		for (String continent : continents) {
			for (int i = 1; i <= 3; i++) {
				for (int j = 1; j <= 3; j++) {
					String key = continent+"_"+i+"_"+j;
					// Writes 0 for all 54 keys instead of removing them, and commits them
					// together.
					e.putInt(key, 0);
				}
			}
		}
		
		e.commit();
	}
}
