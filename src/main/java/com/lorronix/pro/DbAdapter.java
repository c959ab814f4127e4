/*
 * Keeps tasks in a single SQLite table. Call open() before any read or write, and close() when
 * done. Reads turn each row into a Task, ordered by id. Inserts and updates always write all seven
 * non-id columns through values(). markTaskDeleted only sets the deleted flag, which
 * getVisibleTasks and getTasksForToday filter on. deleteTask and clearFinished remove rows
 * outright.
 */
package com.lorronix.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The local task table in SQLite. Rows marked deleted stay until a sync removes them.
 */
public class DbAdapter {

	private static final String DATABASE_NAME = "tasks.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "tasks";

	private final Context ctx;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// date holds the yyyyMMdd int that Task uses, and status holds 0 for open;
			// AUTOINCREMENT gives ids that increase with each insert.
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, notes TEXT, "
					+ "status INTEGER, date INTEGER, deleted INTEGER, webID INTEGER, lastMod INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	}

	public DbAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public DbAdapter open() {
		dbHelper = new DatabaseHelper(ctx);
		// The first call creates the database file and runs onCreate; later calls reuse the same
		// file.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public ArrayList<Task> getAllTasks() {
		return getTasks(null, null);
	}

	/** Rows not marked deleted. */
	public ArrayList<Task> getVisibleTasks() {
		return getTasks("deleted=0", null);
	}

	/** Visible rows dated today. */
	public ArrayList<Task> getTasksForToday() {
		// Today's date comes from the default time zone. The column's INTEGER affinity lets this
		// text argument match the stored number.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		return getTasks("deleted=0 AND date=?", new String[] { today });
	}

	private ArrayList<Task> getTasks(String selection, String[] args) {
		ArrayList<Task> list = new ArrayList<Task>();
		// Null columns selects every column; ordering by id returns rows in insertion order.
		Cursor c = db.query(TABLE, null, selection, args, null, null, "id");
		while (c.moveToNext()) {
			Task t = new Task();
			t.id = c.getInt(c.getColumnIndex("id"));
			t.content = c.getString(c.getColumnIndex("content"));
			t.notes = c.getString(c.getColumnIndex("notes"));
			t.status = c.getInt(c.getColumnIndex("status"));
			t.date = c.getInt(c.getColumnIndex("date"));
			t.deleted = c.getInt(c.getColumnIndex("deleted"));
			t.webID = c.getInt(c.getColumnIndex("webID"));
			t.lastMod = c.getLong(c.getColumnIndex("lastMod"));
			list.add(t);
		}
		c.close();
		return list;
	}

	/**
	 * Covers every column except id; Task's listID and parent are not stored.
	 */
	private ContentValues values(String content, int status, int webID, long lastMod, String notes, int date, int deleted) {
		ContentValues v = new ContentValues();
		v.put("content", content);
		v.put("status", status);
		v.put("webID", webID);
		v.put("lastMod", lastMod);
		v.put("notes", notes);
		v.put("date", date);
		v.put("deleted", deleted);
		return v;
	}

	/** Returns the new row id. */
	public long insertTask(String content, int status, int webID, long lastMod, String notes, int date, int deleted) {
		// SQLiteDatabase.insert returns -1 when the row could not be inserted.
		return db.insert(TABLE, null, values(content, status, webID, lastMod, notes, date, deleted));
	}

	public int updateTask(int id, String content, int status, int webID, long lastMod, String notes, int date, int deleted) {
		// Returns the number of rows changed, which is 0 when no row has that id.
		return db.update(TABLE, values(content, status, webID, lastMod, notes, date, deleted), "id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * The row stays in the table and keeps its other columns; only the visible-task queries stop
	 * returning it.
	 */
	public int markTaskDeleted(int id) {
		ContentValues v = new ContentValues();
		v.put("deleted", 1);
		return db.update(TABLE, v, "id=?", new String[] { String.valueOf(id) });
	}

	public int deleteTask(int id) {
		return db.delete(TABLE, "id=?", new String[] { String.valueOf(id) });
	}

	/** Removes the completed rows. */
	public int clearFinished() {
		// Any nonzero status counts as finished here, whether or not the row is flagged deleted.
		return db.delete(TABLE, "status!=0", null);
	}
}
