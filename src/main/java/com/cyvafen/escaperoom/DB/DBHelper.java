package com.cyvafen.escaperoom.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the "history" table: one row per shown block, in play order, with its chosen answer.
 */
public class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		// Schema version 1. onUpgrade does nothing, so raising this number keeps the old table
		// unchanged.
		super(context, "escaperoom.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps SQLITE_SEQUENCE, which BlockManager.clear() resets.
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, answer_id INTEGER);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
