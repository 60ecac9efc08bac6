// Stand-in for the phone's calendar provider, which Robolectric lacks: the calendars, events and
// reminders tables with the columns the app reads and writes, in an in-memory database. It holds
// no calendar until a run or a test inserts one; they register it under com.android.calendar.
package org.renreto.event.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayname TEXT, selected INTEGER)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
				+ " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, hasAlarm INTEGER)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, minutes INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The last path segment names the table, so URIs ending in a row id, which the real
		// provider accepts, fail here.
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getLastPathSegment(), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
