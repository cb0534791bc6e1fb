/*
 * Registers one ContentProvider class under the media, calendar and SMS authorities, storing rows
 * in an in-memory SQLite database. Every insert, query, update and delete first adds any missing
 * table or column, so callers can write any fields. URIs ending in a numeric id are narrowed to
 * that row. Calendar instance queries are answered by joining events with their calendar over a
 * start-time range. call and openFile connect media rows with real files through the _data column.
 */
package com.fentenex.friendm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's part in tests: the system content providers (media store, calendar, SMS) as one
 * SQLite store whose tables take whatever columns are written. A table is the first path segment
 * ("images" for the media store, "sms" for SMS); calendar instances are the events in the range that
 * the URI gives, with their calendar's visibility.
 */
public class DeviceProvider extends ContentProvider {

	/**
	 * A null path gives an in-memory database, so nothing persists between test runs.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	public static void install() {
		for (String authority : new String[] {"media", "com.android.calendar", "sms"}) {
			// Each call builds its own provider instance, so media, calendar and SMS rows live in
			// separate databases.
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private static String table(Uri uri) {
		// For media, the table is segment 1, e.g. "images" in external/images/media. Calendar URIs
		// use segment 0, such as events, calendars, reminders or instances.
		return "sms".equals(uri.getAuthority()) ? "sms" : uri.getPathSegments().get(uri.getAuthority().equals("media") ? 1 : 0);
	}

	/** Adds the missing columns, typed INTEGER where the values hold a number. */
	private void columns(String table, Iterable<String> names, ContentValues values) {
		// Every operation creates the table on demand with an autoincrementing _id, so the first
		// row of a fresh table gets id 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		for (String name : names) {
			try (Cursor c = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ?", new String[] {table, name})) {
				if (c.getCount() == 0) {
					// Columns are typed INTEGER only when the written value is a Number, which
					// keeps numeric comparisons such as the dtstart range working. Columns first
					// seen in a query get no type.
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name + (values.get(name) instanceof Number ? " INTEGER" : ""));
				}
			}
		}
	}

	private void columns(String table, Iterable<String> names) {
		columns(table, names, new ContentValues());
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		// Instance URIs end in a number that is a range bound rather than a row id, so paths
		// containing "when" are left unfiltered.
		if (last == null || !last.matches("\\d+") || uri.getPathSegments().contains("when")) {
			return selection;
		}
		// Example: events/5 with selection "x = 1" becomes "_id = 5 AND (x = 1)". The selection is
		// bracketed so an OR inside it stays within the id filter.
		return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if ("media".equals(uri.getAuthority()) && !values.containsKey("_data")) {
			// A media row without _data gets a unique cache file path, so openFile has somewhere
			// to write.
			values.put("_data", new File(getContext().getCacheDir(), "media" + System.nanoTime() + ".jpg").getPath());
		}
		columns(table(uri), values.keySet(), values);
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = table(uri);
		if (table.equals("instances")) {
			// The expected path is instances/when/begin/end, so segments 2 and 3 are the
			// millisecond bounds.
			List<String> range = uri.getPathSegments();
			List<String> wanted = new java.util.ArrayList<>(List.of("calendar_id", "dtstart"));
			wanted.addAll(List.of(projection));
			// These names are aliases produced by the subquery, so they must not be added as real
			// event columns.
			wanted.removeAll(List.of("event_id", "begin", "visible"));
			columns("events", wanted);
			columns("calendars", List.of("visible"));
			// The subquery exposes event_id and begin as aliases of the event's _id and dtstart,
			// plus its calendar's visible flag. The LEFT JOIN keeps events whose calendar row is
			// missing, with visible null.
			table = "(SELECT events.*, events._id AS event_id, events.dtstart AS begin, calendars.visible AS visible"
					+ " FROM events LEFT JOIN calendars ON events.calendar_id = calendars._id WHERE events.dtstart BETWEEN "
					+ Long.parseLong(range.get(2)) + " AND " + Long.parseLong(range.get(3)) + ")";
		} else if (projection != null) {
			columns(table, List.of(projection));
		} else {
			// Without a projection, the call only makes sure the table exists before selecting all
			// columns.
			columns(table, List.of());
		}
		return db.query(table, projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		columns(table(uri), values.keySet(), values);
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deleting from a table that was never written still works, because the empty column list
		// only creates the table.
		columns(table(uri), List.of());
		return db.delete(table(uri), where(uri, selection), args);
	}

	/**
	 * The media scan of a file: its row, made if missing, comes back as EXTRA_STREAM.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri uri;
		// A file already registered in the media table reuses its row. Otherwise a row is inserted
		// with that path, so repeated calls give the same URI.
		try (Cursor c = query(images, new String[] {"_id", "_data"}, "_data = ?", new String[] {arg}, null)) {
			if (c.moveToFirst()) {
				uri = ContentUris.withAppendedId(images, c.getLong(0));
			} else {
				ContentValues values = new ContentValues();
				values.put("_data", arg);
				uri = insert(images, values);
			}
		}
		Bundle out = new Bundle();
		// The method name is ignored. The row URI comes back under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * A media row's file is the one its _data names.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
			// A missing row or a row without _data yields FileNotFoundException naming the URI.
			if (!c.moveToFirst() || c.getString(0) == null) {
				throw new FileNotFoundException(uri.toString());
			}
			File file = new File(c.getString(0));
			// Parent folders are created so that write modes can create the file.
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}
	}
}
