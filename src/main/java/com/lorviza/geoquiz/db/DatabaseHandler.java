/*
 * Reads and updates the countries table of the quiz database that DatabaseAdapter prepares. A
 * single shared instance keeps one SQLiteDatabase from that adapter for all calls. Random picks
 * put "RANDOM() LIMIT n" in the order-by argument, and excluded ids are written into the where
 * text as a comma list. Methods that return a Cursor leave closing it to the caller; the others
 * read rows into CountryToDraw objects and close their cursors. countryAnswer raises a country's
 * counters both in the object and in its row.
 */
package com.lorviza.geoquiz.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.Question;

import java.util.ArrayList;
import java.util.LinkedList;

public class DatabaseHandler
{

	private SQLiteDatabase db;

	private SharedPreferences mPrefs;

	public static final String DATABASE_NAME = "nationsquiz.db";

	private static DatabaseHandler dh;


	/**
	 * DatabaseAdapter.getInstance must run first, since it copies the database from assets when
	 * needed and opens it; the firstRun2 flag in the nationsquiz preferences then picks which
	 * handle becomes db.
	 */
	private DatabaseHandler(Context context)
	{
		mPrefs = context.getSharedPreferences("nationsquiz", Context.MODE_PRIVATE);
		DatabaseAdapter da = DatabaseAdapter.getInstance(context,
				DatabaseHandler.DATABASE_NAME);
		// On the first run the handle opened in DatabaseAdapter.initialize is used and the flag is
		// cleared; later runs ask the helper for a writable database.
		if (this.getFirstRun())
		{
			db = da.getDatabase();
			setRunned();
		} else
			db = da.getWritableDatabase();
	}

	/**
	 * Only the first call's context is used; later calls return the same handler.
	 */
	public static DatabaseHandler getInstance(Context context)
	{
		if (dh == null)
			dh = new DatabaseHandler(context);

		return dh;
	}
	
	private boolean getFirstRun()
	{
		return mPrefs.getBoolean("firstRun2", true);
	}

	private void setRunned()
	{
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean("firstRun2", false).commit();
	}

	public CountryToDraw getRandomCountry()
	{
		// The order-by text carries the LIMIT, so at most one random row comes back; null when the
		// table has no rows.
		Cursor c = db.query("countries", null, null, null, null, null, " RANDOM() LIMIT 1");
		if (c != null && c.moveToFirst())
		{
			CountryToDraw ctd = new CountryToDraw();
			ctd.parseCursor(c);
			c.close();
			return ctd;
		}
		if (c != null)
			c.close();
		return null;
	}

	public Cursor getQuestion(int level, ArrayList<Integer> questions, int questionType)
	{
		String whereIds = "";
		// Turns the used ids into a comma list, e.g. [3, 7] gives "3,7" once the trailing comma is
		// cut; an empty list adds no id filter.
		if (questions.size() != 0)
		{
			for (int num : questions)
			{
				whereIds += num + ",";
			}
			whereIds = whereIds.substring(0, whereIds.length() - 1);
		}
		
		String where = "difficulty = ? ";
		if (! whereIds.equals(""))
			where += "and _id not in ("+whereIds+")";
		
		// Shape questions need a row whose shape is neither null nor empty.
		if (questionType == Question.TYPE_COUNTRY_TO_SHAPE)
			where += " and shape is not null and shape != \"\" ";
			

		// Returns at most one random row; the cursor may be empty and the caller closes it.
		return db.query("countries", null, where, new String[] { String.valueOf(level) }, null, null, " RANDOM() LIMIT 1");
	}
	
	/**
	 * sameQuestionId is a second id to exclude, and -1 means none. Returns up to 3 random other
	 * rows.
	 */
	public Cursor getAnswers(int id, int sameQuestionId)
	{
		// For id 5 and sameQuestionId 9 the filter is "_id not in (5, 9)".
		String where = "_id not in (" + id + ")";
		
		if (sameQuestionId != -1)
			where = "_id not in (" + id + ", " + sameQuestionId + ")";

		return db.query("countries", null, where, null, null, null, " RANDOM() LIMIT 3");
	}

	/**
	 * level is bound to "difficulty = ?". The correctAnswer arguments are excluded ids, and -1
	 * skips the second one.
	 */
	public Cursor getAnswers(int level, int correctAnswer1, int correctAnswer2)
	{
		String where = "difficulty = ? and _id not in (" + correctAnswer1 + ")";
		
		if (correctAnswer2 != -1)
			where = "difficulty = ? and _id not in (" + correctAnswer1 + ", " + correctAnswer2 + ")";

		// The caller closes the returned cursor.
		return db.query("countries", null, where, new String[] { String.valueOf(level) }, null, null, " RANDOM() LIMIT 3");
	}

	public ArrayList<CountryToDraw> getCountriesForContinent(String continentName)
	{
		Cursor c = db.query("countries", null, "continent = ?", new String[] { continentName }, null, null, "code ASC");
		ArrayList<CountryToDraw> cL = new ArrayList<CountryToDraw>();
		if (c != null)
		{
			if (c.moveToFirst())
			{
				do
				{
					CountryToDraw d = new CountryToDraw();
					d.parseCursor(c);
					cL.add(d);
				} while(c.moveToNext());
			}
			
			c.close();
		}
		return cL;
	}
	
	public void countryAnswer (boolean isCorrect, int questionType, CountryToDraw country)
	{
		ContentValues cv = new ContentValues();
		// Each branch pre-increments the country's counters, so the object and the row hold the
		// same numbers; a wrong answer raises only the _ALL count, e.g. capitalAll 4 becomes 5
		// while capitalCorrect stays. Only these three types put columns in cv.
		if (questionType == Question.TYPE_COUNTRY_TO_CAPITAL)
		{
			if (isCorrect)
				cv.put("CAPITAL_CORRECT", ++country.capitalCorrect);
			cv.put("CAPITAL_ALL", ++country.capitalAll);
		}
		else if (questionType == Question.TYPE_COUNTRY_TO_FLAG)
		{
			if (isCorrect)
				cv.put("FLAG_CORRECT", ++country.flagCorrect);
			cv.put("FLAG_ALL", ++country.flagAll);
		}
		else if (questionType == Question.TYPE_COUNTRY_TO_SHAPE)
		{
			if (isCorrect)
				cv.put("SHAPE_CORRECT", ++country.shapeCorrect);
			cv.put("SHAPE_ALL", ++country.shapeAll);
		}
		// The row is picked by the country's id, so country must come from this table.
		db.update("countries", cv, "_id = " + country.id, null);
	}
	
	public CountryToDraw getCountry (int id)
	{
		// Returns null when no row has this id.
		Cursor c = db.query("countries", null, "_id = " + id, null, null, null, null);
		CountryToDraw result = null;
		if (c != null)
		{
			if (c.moveToFirst())
			{
				result = new CountryToDraw();
				result.parseCursor(c);
			}
			c.close();
		}
		return result;
	}

	/**
	 * continent passes through String.valueOf before escaping, so a null continent is compared
	 * with the text 'null'.
	 */
	private String getWhereForTrainingQuestions (int difficulty, int questionType, String continent, ArrayList<Integer> usedQuestions)
	{
		String whereIds = "";
		if (usedQuestions.size() != 0)
		{
			for (int num : usedQuestions)
			{
				whereIds += num + ",";
			}
			whereIds = whereIds.substring(0, whereIds.length() - 1);
		}
		
		String where = "";
		// Difficulty 1 and 2 both allow levels 1 and 2; any other value allows 2 and 3.
		if (difficulty == 1)
		{
			where += "difficulty in (1, 2)";
		}
		else if (difficulty == 2)
		{
			where += "difficulty in (1, 2)";
		}
		else 
		{
			where += "difficulty in (2, 3)";
		}
		
		if (! whereIds.equals(""))
			where += "and _id not in ("+whereIds+")";
		
		where += " and continent = " + DatabaseUtils.sqlEscapeString(String.valueOf(continent));
		
		if (questionType == Question.TYPE_COUNTRY_TO_SHAPE)
			where += " and shape is not null";

		// For difficulty 3, used ids [4], continent Europe and a shape question, the result is
		// "difficulty in (2, 3)and _id not in (4) and continent = 'Europe' and shape is not null".
		return where;
	}
	
	public int getQuestionsAmount(int difficulty, int questionType, String continent, ArrayList<Integer> usedQuestions)
	{
		// Uses the same filter as getTrainingQuestions, so for the same arguments the count
		// matches that list's size.
		Cursor c = db.rawQuery("select count(*) from countries where " + getWhereForTrainingQuestions(difficulty, questionType, continent, usedQuestions), null);
		if (c == null)
			return -1;
		// A count query yields one row, so moveToFirst lands on the result.
		c.moveToFirst();
		int result = c.getInt(0);
		c.close();
		return result;
	}
	
	public LinkedList<CountryToDraw> getTrainingQuestions(int difficulty, int questionType, String continent, ArrayList<Integer> usedQuestions)
	{
		// Rows come sorted by difficulty, so lower levels lead the list; no match gives an empty
		// list.
		Cursor cursor = db.rawQuery("select * from countries where " + getWhereForTrainingQuestions(difficulty, questionType, continent, usedQuestions) + " ORDER BY difficulty", null);
		LinkedList<CountryToDraw> result = new LinkedList<CountryToDraw>();
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					CountryToDraw c = new CountryToDraw();
					c.parseCursor(cursor);
					result.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}
}
