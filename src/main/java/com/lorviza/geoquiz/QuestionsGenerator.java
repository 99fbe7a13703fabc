/*
 * Builds quiz questions from the database. One shared instance is created by initialize, which has
 * to run before getInstance is used. It asks DatabaseHandler for a question country and fills four
 * answer slots, putting the correct country at a random index and taking the others from an
 * answers cursor. Ids already asked are collected in exludedIds and passed to each question query
 * until nextStep clears them. Training questions start from a country the caller supplies, so no
 * question query is made.
 */
package com.lorviza.geoquiz;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorviza.geoquiz.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class QuestionsGenerator {

	private static final String TAG = "QuestionsGenerator";
	private static QuestionsGenerator instance;
	/**
	 * Replaces any earlier instance; getInstance returns null until this has run.
	 */
	public static void initialize(Context context) {
		instance = new QuestionsGenerator(context);
	}
	
	public static QuestionsGenerator getInstance() {
		return instance;
	}
	
	private ArrayList<Integer> exludedIds = new ArrayList<Integer>();
	private Random random;
	private DatabaseHandler db;
	private final String lang;
	
	private QuestionsGenerator(Context context) {
		db = DatabaseHandler.getInstance(context);
		lang = "ENG";
		random = new Random();
	}

	public void nextStep() {
		// Starts a fresh exclusion list, so ids drawn in earlier steps can be picked again.
		exludedIds = new ArrayList<Integer>();
	}
	
	/**
	 * Gives one id to leave out for the capital and flag types, and an empty list for any other
	 * type, such as shape.
	 */
	private ArrayList<Integer> getTrainingQuestionExcludeIds(int questionType) {
		ArrayList<Integer> exludeIds = new ArrayList<Integer>();
			
			switch (questionType) {
				case Question.TYPE_COUNTRY_TO_CAPITAL:
					exludeIds.add(195);
					break;
				case Question.TYPE_COUNTRY_TO_FLAG:
					exludeIds.add(116);
					break;
			}
		
		return exludeIds;
	}
	
	public int getTrainingQuestionsAmount(int difficulty, int qtype, String continent){
		return db.getQuestionsAmount(difficulty, qtype, continent, getTrainingQuestionExcludeIds(qtype));
	}
	
	public LinkedList<CountryToDraw> getTrainingQuestions(int difficulty, int qtype, String continent){
		return db.getTrainingQuestions(difficulty, qtype, continent, getTrainingQuestionExcludeIds(qtype));
	}
	
	/**
	 * Every type goes through getCountryToFlagQuestion; the type is passed on to the query and
	 * stored in the Question.
	 */
	public Question getQuestion(int skill, int type) {

		return getCountryToFlagQuestion(skill, type);
	}
	
	private Question getCountryToFlagQuestion(int skill, int type) {
		CountryToDraw question = null;
		CountryToDraw[] answers = new CountryToDraw[4];
		
		// Expects exactly one row; the id list keeps countries already asked in this step out of
		// the draw.
		Cursor c = db.getQuestion(skill, exludedIds, type);
		
		if (c != null) {

			if (c.getCount() == 1) {
				
				c.moveToFirst();
				question = new CountryToDraw();
				question.parseCursor(c);
				int flagId = c.getInt(c.getColumnIndex("_id"));
				// Recorded at once so later calls in this step skip this country.
				exludedIds.add(flagId);
				// Paired entries must not appear together as answers
				int sameQuestionId = -1;
				if (type == Question.TYPE_COUNTRY_TO_CAPITAL) {
					if (flagId == 193) {
						sameQuestionId = 195;
					} else if (flagId == 195) {
						sameQuestionId = 193;
					}
				} else if (type == Question.TYPE_COUNTRY_TO_FLAG) {
					if (flagId == 116) {
						sameQuestionId = 177;
					} else if (flagId == 177) {
						sameQuestionId = 116;
					}
				}
				c.close();
				
				// The answers cursor is read one row per wrong slot, so it needs at least three
				// rows. For example, rand 2 fills slots 0, 1 and 3 from rows 1 to 3 and puts the
				// question in slot 2.
				Cursor cursor = db.getAnswers(skill, flagId, sameQuestionId);
				if (cursor != null) {

					cursor.moveToFirst();
					int rand = random.nextInt(4);
					CountryToDraw answer;
					for(int i = 0; i < answers.length; i++) {
						if (i == rand) {
							answer = question;
						} else {
							answer = new CountryToDraw();
							answer.parseCursor(cursor);
							cursor.moveToNext();
						}
						answers[i] = answer;
					}
					cursor.close();
				}
				
			} else {
				
				//If more or less then one result, than should be restarted
				c.close();
				// Clearing the exclusions before retrying lets the next query consider all ids
				// again.
				exludedIds = new ArrayList<Integer>();
				return getCountryToFlagQuestion(skill, type);
			}
		} 
			
		// If the first cursor is null, the Question carries a null question and four null answers.
		return new Question(type, question, answers, skill);
	}
	
	/**
	 * Builds the answers the same way as getCountryToFlagQuestion, but for a country the caller
	 * chooses, using the getAnswers overload without skill and leaving exludedIds untouched.
	 */
	public Question getTrainingQuestion(CountryToDraw countryToDraw, int type, int skill) {
		CountryToDraw[] answers = new CountryToDraw[4];
		
		int flagId = countryToDraw.id;
		// Paired entries must not appear together as answers
		int sameQuestionId = -1;
		if (type == Question.TYPE_COUNTRY_TO_CAPITAL) {
			if (flagId == 193) {
				sameQuestionId = 195;
			} else if (flagId == 195) {
				sameQuestionId = 193;
			}
		} else if (type == Question.TYPE_COUNTRY_TO_FLAG) {
			if (flagId == 116) {
				sameQuestionId = 177;
			} else if (flagId == 177) {
				sameQuestionId = 116;
			}
		}
		
		Log.d(TAG, "question: " + countryToDraw);
		Cursor cursor = db.getAnswers(flagId, sameQuestionId);
		if (cursor != null) {

			cursor.moveToFirst();
			int rand = random.nextInt(4);
			CountryToDraw answer;
			for(int i = 0; i < answers.length; i++) {
				if (i == rand) {
					answer = countryToDraw;
				} else {
					answer = new CountryToDraw();
					answer.parseCursor(cursor);
					Log.d(TAG, "answer: " + answer);
					cursor.moveToNext();
				}
				answers[i] = answer;
			}
			cursor.close();
		}
		
		return new Question(type, countryToDraw, answers, skill);
	}
}
