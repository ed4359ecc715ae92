/*
 * Creates the SQLite schema for three tables: location, recent_location and hot_location. Each
 * table is described as a two-row array of column names and column types, and onCreate turns each
 * array into a CREATE TABLE statement. onUpgrade drops all three tables and rebuilds them, so
 * stored rows are lost on a version change. open and close manage one shared database handle,
 * which subclasses use between those two calls.
 */
package com.privotix.travel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "travel_fairy_db";
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_RECENT_LOCATION = "recent_location";
	public static final String TABLE_HOT_LOCATION = "hot_location";

	SQLiteDatabase database;

	/**
	 * Row 0 holds column names and row 1 the matching SQL types, index by index, so both rows must
	 * have the same length.
	 */
	public static final String[][] COLUMN_LOCATION = {
			{ "id", "province", "city", "city_id" },
			{ "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT" } };

	public static final String[][] COLUMN_RECENT_LOCATION = {
			{ "id", "recent_city" }, { "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT" } };
	public static final String[][] COLUMN_HOT_LOCATION = {
		{ "id", "hot_city" }, { "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT" } };


	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateTableQuery(TABLE_LOCATION, COLUMN_LOCATION));
		db.execSQL(getCreateTableQuery(TABLE_RECENT_LOCATION,	COLUMN_RECENT_LOCATION));
		db.execSQL(getCreateTableQuery(TABLE_HOT_LOCATION,	COLUMN_HOT_LOCATION));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_LOCATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOT_LOCATION);
		onCreate(db);
	}

	/**
	 * Reuses a handle that is still open; getWritableDatabase runs onCreate or onUpgrade the first
	 * time it needs to.
	 */
	public void open() {
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
	}

	/**
	 * Exceptions from closing are swallowed; the field keeps the closed handle, which the next
	 * open replaces.
	 */
	public void close() {
		try {
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Appends "name type," for each column, then cuts the last comma. For the recent table this
	 * gives "CREATE TABLE IF NOT EXISTS recent_location (id INTEGER PRIMARY KEY
	 * AUTOINCREMENT,recent_city TEXT)". An empty name row makes substring(0, -1) throw.
	 */
	public String getCreateTableQuery(String tableName,
			String[][] columnsOfTable) {

		Log.d(getClass().getName(), "Table Name : " + tableName);
		StringBuilder columnNames = new StringBuilder();

		for (int i = 0; i < columnsOfTable[0].length; i++) {
			columnNames.append(columnsOfTable[0][i] + " " + columnsOfTable[1][i]
					+ ",");
		}

		return "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ columnNames.substring(0, columnNames.length() - 1) + ")";
	}

}
