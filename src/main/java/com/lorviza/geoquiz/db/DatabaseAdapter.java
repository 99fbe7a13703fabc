package com.lorviza.geoquiz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton helper over a database file shipped in the assets. onCreate and onUpgrade do nothing,
 * so every table comes from that asset file.
 */
public class DatabaseAdapter extends SQLiteOpenHelper
{

	private static final String TAG = "DatabaseAdapter";
	
	private static final int DATABASE_VERSION = 3;

	private static DatabaseAdapter instance = null;
	private static SQLiteDatabase sqliteDb;

	private DatabaseAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Runs only once per process. The asset must be copied before the helper is built, because
	 * getWritableDatabase on a missing file would create an empty database and onCreate adds
	 * nothing to it.
	 */
	private static void initialize(Context context, String databaseName)
	{
		if (instance == null)
		{
			if (! checkDatabase(context, databaseName))
			{
				// Cleared before copying, so the new copy is not deleted again on the next start.
				// A failed copy sets it again, so the next start deletes the empty file and retries.
				Prefs.setNeedDeleteDatabase(false);
				try
				{
					copyDataBase(context, databaseName);
				} catch (IOException e)
				{
					// The helper still opens the path below, which then holds an empty database
					// with no tables until the next start copies the asset again.
					Log.e(TAG, "Database " + databaseName
							+ " does not exists and there is no Original Version in Asset dir");
					Prefs.setNeedDeleteDatabase(true);
				}
			}
			instance = new DatabaseAdapter(context, databaseName, null,
					DATABASE_VERSION);
			// The single shared connection that getDatabase hands out.
			sqliteDb = instance.getWritableDatabase();
		}
	}

	public static DatabaseAdapter getInstance(Context context,
			String databaseName)
	{
		initialize(context, databaseName);
		return instance;
	}

	public SQLiteDatabase getDatabase()
	{
		return sqliteDb;
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "onCreate : nothing to do");
	}
	
	private static void copyDataBase(Context context, String databaseName) throws IOException
	{
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(databaseName);

		// Path of the database file to write
		String outFileName = getDatabasePath(context, databaseName);

		File f = new File(outFileName).getParentFile();
		Log.i(TAG, "Check if create dir : " + f);
		if (!f.exists())
		{
			f.mkdirs();
		}

		// Open the target db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * True only if the file opens read-only and no delete is pending. A pending delete removes
	 * DatabaseHandler.DATABASE_NAME, whatever databaseName is.
	 */
	public static boolean checkDatabase(Context context, String databaseName)
	{
		try
		{
			String outFileName = getDatabasePath(context, databaseName);
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(outFileName,
					null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
			boolean needDeleteDatabase = Prefs.getNeedDeleteDatabase();
			if (needDeleteDatabase)
			{
				Log.i(TAG, "Removing database " + databaseName);
				context.deleteDatabase(DatabaseHandler.DATABASE_NAME);
				return false;
			}
			return true;
		} catch (SQLiteException e)
		{
			Log.i(TAG, "Database " + databaseName + " does not exists!");
			return false;
		}
	}

	/**
	 * The file that SQLiteOpenHelper opens for this name, so the check and the copy see the same
	 * database as the helper.
	 */
	private static String getDatabasePath(Context context, String databaseName)
	{
		return context.getDatabasePath(databaseName).getPath();
	}

}
