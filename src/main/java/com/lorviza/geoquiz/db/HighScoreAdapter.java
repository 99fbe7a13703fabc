/*
 * Creates and upgrades highscore.db, which keeps scores still to be sent. One helper exists for
 * the process, built on the application context of the first caller's context.
 */
package com.lorviza.geoquiz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorviza.geoquiz.utils.Log;

/**
 * Helper for highscore.db. A fresh install gets unsent_highscores and unsent_fbhighscores; an
 * older one gets unsent_highscores (before 4) and unsent_fbhighscores from the upgrade to 5.
 */
public class HighScoreAdapter extends SQLiteOpenHelper
{
	
	private static final String TAG = "HighScoreAdapter";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 5;
	
	private static final String databaseName = "highscore.db";
	
	private static HighScoreAdapter instance = null;
	
	private HighScoreAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	/**
	 * Later calls keep the first helper; no file is opened until a database is requested from it.
	 */
	private static void initialize(Context context, String databaseName)
	{
		if (instance == null)
		{
			instance = new HighScoreAdapter(context.getApplicationContext(), databaseName, null, DATABASE_VERSION);
		}
	}
	
	public static HighScoreAdapter getInstance(Context context)
	{
		initialize(context, HighScoreAdapter.databaseName);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i(TAG, "onCreate");

		// Both tables share one layout; create_date holds seconds, as HighScoreHandler writes it.
		db.execSQL("create table unsent_highscores (id INTEGER PRIMARY KEY, points numeric, effective numeric, create_date integer)");
		db.execSQL("create table unsent_fbhighscores (id INTEGER PRIMARY KEY, points numeric, effective numeric, create_date integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "onCreate : nothing to do");

		// Each step runs for every version it passes: before 4 there is highscores in place of
		// unsent_highscores, and 5 adds unsent_fbhighscores.
		if (oldVersion == 1)
		{
			// Version 1 rows get is_human and is_sent, with is_sent defaulting to 'N'; the next
			// step then drops this table when going to 4 or later.
			db.execSQL("alter table highscores add column is_human character(1)");
			db.execSQL("alter table highscores add column is_sent character(1) DEFAULT 'N'");
		}
		if (oldVersion < 4 && newVersion >= 4)
		{
			db.execSQL("create table unsent_highscores (id INTEGER PRIMARY KEY, points numeric, effective numeric, create_date integer)");
			db.execSQL("drop table highscores");
		}
		// DATABASE_VERSION is 5, so every upgrade run by this helper reaches this branch.
		if (newVersion == 5)
		{
			db.execSQL("create table unsent_fbhighscores (id INTEGER PRIMARY KEY, points numeric, effective numeric, create_date integer)");
		}
		else if (newVersion < 4)
		{
			db.execSQL("alter table highscores add column create_date integer");
		}
	}

}
