/*
 * Opens the achievement SQLite database through one shared helper and, when the database is first
 * created, builds its table with one row per achievement code. getInstance creates the helper and
 * opens a writable database only once, keeping both in static fields for later calls.
 */
package com.lorviza.geoquiz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorviza.geoquiz.utils.Log;

public class AchievementAdapter extends SQLiteOpenHelper {

	private static final String TAG = "AchievementAdapter";
	
	private static final String databaseName = "achievment.db";
	private static final int DATABASE_VERSION = 4;
	
	private static SQLiteDatabase sqliteDb;
	
	
    private AchievementAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);  
    }
    
    private static AchievementAdapter instance; 
    private static void initialize(Context ctx, String name) {   
            // Later calls ignore the context and name passed in and return the first instance.
            if( instance == null ) {
                    instance = new AchievementAdapter(ctx, name, null, DATABASE_VERSION);   
                    sqliteDb = instance.getWritableDatabase();      
            }      
    }
    
    public static final AchievementAdapter getInstance(Context ctx) {
            initialize(ctx, databaseName);      
            return instance; 
    }


	public SQLiteDatabase getDatabase() {   
		return sqliteDb;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate");
            
            StringBuilder sql = new StringBuilder();
            sql.append("create table achievments (");
            sql.append("code VARCHAR PRIMARY KEY");
            // made holds 'Y' or 'N' as AchievementHandler writes it, and starts as 'N'.
            sql.append(", made char(1) default 'N'");
            sql.append(", create_date INTEGER");

            sql.append(")");
            db.execSQL(sql.toString());
            
            //Add achievments
            addAchievments(db);
    }
    
    

	/**
	 * Version changes leave the schema and rows as they are.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
    		int newVersion) {
            Log.i(TAG, "onCreate : nothing to do");
            
    }
    
    //
    // Inserting db
    //
    private void addAchievments(SQLiteDatabase db) {
    	// The inserts run on the database passed to onCreate; AchievementHandler.getInstance(db)
    	// binds its shared instance to that database when none exists yet.
    	AchievementHandler.getInstance(db).addAchievments();
    }
}
