/*
 * Stand-in for the device's media store (authority "media"), which only an Android device has.
 * The start and the tests register it under Robolectric; the app does not. It keeps, in an
 * in-memory database, Audio.Media (the audio files on external storage outside hidden folders,
 * indexed on each Audio.Media query as the device's media scanner would), Audio.Playlists
 * (internal and external) and Playlists.Members (audio_id, play_order, joined with title, artist,
 * duration and _data).
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private static final int MEDIA = 1, PLAYLISTS = 2, MEMBERS = 3;
	private static final List<String> AUDIO_EXT = Arrays.asList(
			"mp3", "wav", "ogg", "mid", "midi", "wma", "amr", "m4a", "aac", "flac");
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "*/audio/media", MEDIA);
		MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table audio(_id integer primary key, _data text unique, title text,"
				+ " artist text, duration integer)");
		db.execSQL("create table playlists(_id integer primary key, name text, volume text)");
		db.execSQL("create table members(_id integer primary key, playlist_id integer,"
				+ " audio_id integer, play_order integer)");
		db.execSQL("create view members_view as select m._id as _id, m.playlist_id as playlist_id,"
				+ " m.audio_id as audio_id, m.play_order as play_order, a.title as title,"
				+ " a.artist as artist, a.duration as duration, a._data as _data"
				+ " from members m join audio a on a._id = m.audio_id");
		return true;
	}

	/** The media scanner's part: new audio files are added, rows of removed files dropped. */
	private void scan() {
		Cursor c = db.query("audio", new String[] { "_id", "_data" }, null, null, null, null, null);
		while (c.moveToNext()) {
			if (!new File(c.getString(1)).isFile()) {
				db.delete("audio", "_id=?", new String[] { c.getString(0) });
			}
		}
		c.close();
		scanDir(Environment.getExternalStorageDirectory());
	}

	private void scanDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			if (name.startsWith(".")) {
				continue;
			} else if (f.isDirectory()) {
				scanDir(f);
			} else if (dot > 0 && AUDIO_EXT.contains(name.substring(dot + 1).toLowerCase())) {
				ContentValues v = new ContentValues();
				v.put("_data", f.getAbsolutePath());
				v.put("title", name.substring(0, dot));
				// Artist and duration are fixed here, unlike the device's scanner, which reads
				// them from the file.
				v.put("artist", "<unknown>");
				v.put("duration", 0);
				db.insertWithOnConflict("audio", null, v, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		switch (MATCHER.match(uri)) {
		case MEDIA:
			scan();
			return db.query("audio", projection, selection, args, null, null, sort);
		case PLAYLISTS:
			return db.query("playlists", projection, volumeWhere(selection),
					args(volume(uri), args), null, null, sort);
		case MEMBERS:
			return db.query("members_view", projection, playlistWhere(selection),
					args(playlist(uri), args), null, null, sort);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		switch (MATCHER.match(uri)) {
		case PLAYLISTS:
			v.put("volume", volume(uri));
			return ContentUris.withAppendedId(uri, db.insert("playlists", null, v));
		case MEMBERS:
			v.put("playlist_id", playlist(uri));
			return ContentUris.withAppendedId(uri, db.insert("members", null, v));
		default:
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		switch (MATCHER.match(uri)) {
		case PLAYLISTS:
			String[] where = args(volume(uri), args);
			db.delete("members", "playlist_id in (select _id from playlists where "
					+ volumeWhere(selection) + ")", where);
			return db.delete("playlists", volumeWhere(selection), where);
		case MEMBERS:
			return db.delete("members", playlistWhere(selection),
					args(playlist(uri), args));
		default:
			throw new UnsupportedOperationException("Cannot delete from " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Every update throws in this stub, while the device's media store updates rows such as
		// playlist names and member order.
		throw new UnsupportedOperationException("Cannot update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the device's media store, which returns a MIME type for
		// its content URIs.
		return null;
	}

	private static String volume(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static String playlist(Uri uri) {
		return uri.getPathSegments().get(3);
	}

	private static String[] args(String first, String[] rest) {
		return DatabaseUtils.appendSelectionArgs(new String[] { first }, rest == null ? new String[0] : rest);
	}

	private static String volumeWhere(String selection) {
		return DatabaseUtils.concatenateWhere("volume=?", selection);
	}

	private static String playlistWhere(String selection) {
		return DatabaseUtils.concatenateWhere("playlist_id=?", selection);
	}
}
