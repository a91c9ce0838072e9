/*
 * Keeps the saved settings in table setting of sms.db, version 1, through one writable database
 * held by each handler. Only open builds a handler, and it fetches the database at once, so select
 * and insert can use db without checks.
 */
package net.norlatec.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The stored settings: one row for each save, columns name (alarm), age (sound) and address (language).
public class MySQLiteHandler extends SQLiteOpenHelper {

	private static final String TABLE = "setting";

	private SQLiteDatabase db;

	private MySQLiteHandler(Context context) {
		super(context, "sms.db", null, 1);
	}

	public static MySQLiteHandler open(Context context) {
		MySQLiteHandler handler = new MySQLiteHandler(context);
		// On first use this runs onCreate, so the table exists before any select or insert.
		handler.db = handler.getWritableDatabase();
		return handler;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age TEXT, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Every row in the order stored; the callers keep the last.
	public Cursor select() {
		// Ascending _id puts the newest save last, since AUTOINCREMENT ids only grow.
		return db.query(TABLE, null, null, null, null, null, "_id");
	}

	public void insert(String name, String age, String address) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("age", age);
		values.put("address", address);
		db.insert(TABLE, null, values);
	}
}
