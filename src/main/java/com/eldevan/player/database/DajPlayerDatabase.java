/*
 * Stores the player's SQLite schema and gives direct access to the music-folder table.
 * SQLiteOpenHelper calls onCreate once, when the database file is first made, and that creates all
 * five tables. open() fills the shared db field. insertMusicFolder and getAllMusicFolder both use
 * that field, so open() has to run before either of them.
 */
package com.eldevan.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DajPlayerDatabase extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "dajplayer.db"; // 数据库名辞
	private static final String MUSIC_FOLDER_TABLE="tbl_all_music_folder";
	
	/**
	 * Handed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on databases that
	 * already exist.
	 */
	private static final int version = 1; // 版本
	
	
	Context mcontext;
	
	/**
	 * Set only by open(). It stays null until open() runs.
	 */
	SQLiteDatabase db;
	
	public DajPlayerDatabase(Context context) {
		super(context, DB_NAME, null, version);
		this.mcontext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createdb = "create table " + "tbl_scan_music"
				+ "(_id integer primary key,title text,type integer,config_path text)";
		
		db.execSQL(createdb);
		 
		createdb = "create table " + "tbl_custom_music"
				+ "(_id integer primary key,config_path text)";
		
		db.execSQL(createdb);
		
		createdb = "create table " + "tbl_all_music"
				+ "(_id integer primary key,music_path text)";
		
		db.execSQL(createdb);
		
		createdb = "create table " + "tbl_other_music"
				+ "(_id integer primary key,music_path text)";
		
		db.execSQL(createdb);
		
		
		
		// The column name comes from KEY_PATH. That is a compile-time constant declared further
		// down, so its later position in the class does not matter here.
		createdb = "create table " + MUSIC_FOLDER_TABLE
				+ "(_id integer primary key,"+KEY_PATH+" text)";
		
		db.execSQL(createdb);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * getWritableDatabase opens the file, or creates it and runs onCreate the first time.
	 * Returning this lets a caller chain open() with a folder call.
	 */
	public DajPlayerDatabase open() throws SQLException {
		db = getWritableDatabase();
		return this;
	}
	// music folder 
	public static final String KEY_PATH="music_folder_path";
	/**
	 * Returns the new row id. It returns -1 when SQLiteDatabase.insert reports failure or when any
	 * exception is caught here.
	 */
	public long insertMusicFolder(String path) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PATH, path);
		long insert = -1L;
		try {
			insert = db.insert(MUSIC_FOLDER_TABLE, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insert;
	}

	public Cursor getAllMusicFolder() {
    String[] musicFolderPath = new  String[]{ KEY_PATH};
		// Reads only the folder-path column from every row, with no filter and no ordering.
		return  db.query(MUSIC_FOLDER_TABLE, musicFolderPath, null, null, null, null, null);
	}

	@Override
	protected void finalize() {
		if(db!=null)
			db.close();
	}
}
