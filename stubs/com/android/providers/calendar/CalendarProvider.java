// Stand-in for the phone's calendar provider (authority com.android.calendar): calendars and
// events kept in an in-memory SQLite database, starting with one writable calendar.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class CalendarProvider extends ContentProvider {

	static final String AUTHORITY = "com.android.calendar";
	static final int CALENDARS = 1;
	static final int EVENTS = 2;
	static final int EVENT_ID = 3;

	static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "calendars", CALENDARS);
		matcher.addURI(AUTHORITY, "events", EVENTS);
		// Only these three paths are matched, so other platform paths such as instances or
		// reminders reach the default branch of table() and throw here.
		matcher.addURI(AUTHORITY, "events/#", EVENT_ID);
	}

	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// A null name makes SQLite keep the database in memory, so calendars and events are
			// lost when the process ends, whereas the platform provider stores them in a database
			// file on the device.
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, displayName TEXT, "
					+ "access_level INTEGER, color INTEGER)");
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, "
					+ "description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0, "
					+ "hasAlarm INTEGER DEFAULT 0, rrule TEXT, duration TEXT, eventTimezone TEXT)");
			ContentValues phone = new ContentValues();
			phone.put("_id", 1);
			phone.put("name", "Phone");
			phone.put("displayName", "Phone");
			phone.put("access_level", 700);
			phone.put("color", 0xFF3366CC);
			db.insert("calendars", null, phone);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	}

	DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	private String table(Uri uri) {
		switch (matcher.match(uri)) {
		case CALENDARS:
			return "calendars";
		case EVENTS:
		case EVENT_ID:
			return "events";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** For events/#, the id comes first, then the given selection. */
	private String where(Uri uri, String selection) {
		if (matcher.match(uri) != EVENT_ID)
			return selection;
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (matcher.match(uri) != EVENT_ID)
			return selectionArgs;
		ArrayList<String> args = new ArrayList<String>();
		args.add(uri.getLastPathSegment());
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[args.size()]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		long id = dbHelper.getWritableDatabase().insert(table, null, values);
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case CALENDARS:
			return "vnd.android.cursor.dir/calendar";
		case EVENTS:
			return "vnd.android.cursor.dir/event";
		case EVENT_ID:
			return "vnd.android.cursor.item/event";
		default:
			return null;
		}
	}
}
