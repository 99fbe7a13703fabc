/*
 * Stores scores in the two unsent tables of highscore.db and reads or empties them. One shared
 * instance holds the database, opened through HighScoreAdapter or taken from a handle passed in.
 * Each score goes into both tables, each table is read highest points first and cleared as a
 * whole. The read methods create a missing table and retry once.
 */
package com.lorviza.geoquiz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorviza.geoquiz.HighScore;

import java.util.ArrayList;

public class HighScoreHandler
{
	
	private SQLiteDatabase db;
	private static HighScoreHandler dh;
	
	/**
	 * Shared by both read methods: set once table creation has been tried after a failure, cleared
	 * on a successful read, so a second failure in a row is rethrown instead of recursing again.
	 */
	private boolean catched = false;
	
	private HighScoreHandler (Context context)
	{
		HighScoreAdapter da = HighScoreAdapter.getInstance(context);
		db = da.getWritableDatabase();
	}
	
	private HighScoreHandler (SQLiteDatabase db)
	{
		this.db = db;
	}
	
	public static HighScoreHandler getInstance(Context context)
	{
		if (dh == null)
			dh = new HighScoreHandler(context);

		return dh;
	}
	
	/**
	 * Both overloads fill the same dh, so whichever runs first decides the database and later
	 * arguments are ignored.
	 */
	public static HighScoreHandler getInstance(SQLiteDatabase db)
	{
		if (dh == null)
			dh = new HighScoreHandler(db);

		return dh;
	}
	
	
	public long addHighScore_new(int points, float effective)
	{
		ContentValues cv = new ContentValues();
		cv.put("points", points);
		cv.put("effective", effective);
		// Seconds since the epoch; the same values go into both tables.
		cv.put("create_date", System.currentTimeMillis()/1000);
		db.insert("unsent_fbhighscores", null, cv);
		// Returns the new row id from unsent_highscores, or -1 if that insert fails; the result of
		// the first insert is not reported.
		return db.insert("unsent_highscores", null, cv);
	}
	
	public ArrayList<HighScore> getNotSentHighscores()
	{
		try
		{
			ArrayList<HighScore> al = new ArrayList<HighScore>();
			// A missing table makes this query throw SQLiteException, which the catch below
			// handles.
			Cursor c = db.query("unsent_highscores", null, null, null, null, null, "points desc");
			if (c.moveToFirst())
			{
				do
				{
					// The name argument is always empty here.
					al.add(new HighScore(
							c.getInt(c.getColumnIndex("id")),
							"",
							c.getInt(c.getColumnIndex("points")),
							c.getFloat(c.getColumnIndex("effective")),
							c.getInt(c.getColumnIndex("create_date"))
							));
				}
				while (c.moveToNext());
			}
			c.close();
			catched = false;
			return al;
		}
		catch (SQLiteException se)
		{
			// Table missing: create it once and retry
			if (catched)
				throw se;
			catched = true;
			db.execSQL("create table unsent_highscores (id INTEGER PRIMARY KEY, points numeric, effective numeric, create_date integer)");
			return getNotSentHighscores();
		}
	}
	
	public ArrayList<HighScore> getNotSentFbHighscores()
	{
		try
		{
			ArrayList<HighScore> al = new ArrayList<HighScore>();
			// Same reading as getNotSentHighscores, against the table used for the second copy of
			// each score.
			Cursor c = db.query("unsent_fbhighscores", null, null, null, null, null, "points desc");
			if (c.moveToFirst())
			{
				do
				{
					al.add(new HighScore(
							c.getInt(c.getColumnIndex("id")),
							"",
							c.getInt(c.getColumnIndex("points")),
							c.getFloat(c.getColumnIndex("effective")),
							c.getInt(c.getColumnIndex("create_date"))
							));
				}
				while (c.moveToNext());
			}
			c.close();
			catched = false;
			return al;
		}
		catch (SQLiteException se)
		{
			// Table missing: create it once and retry
			if (catched)
				throw se;
			catched = true;
			db.execSQL("create table unsent_fbhighscores (id INTEGER PRIMARY KEY, points numeric, effective numeric, create_date integer)");
			return getNotSentFbHighscores();
		}
	}
	
	public void removeUnsentHighscores()
	{
		// Deletes every row; unsent_fbhighscores is left as it is.
		db.delete("unsent_highscores", null, null);
	}
	
	public void removeUnsentFbHighscores()
	{
		db.delete("unsent_fbhighscores", null, null);
	}
}
