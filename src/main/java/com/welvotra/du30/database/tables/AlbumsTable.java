/*
 * Stores albums (id, name, publish date, cover photo path) in one SQLite table whose schema and
 * name the inherited Table base reads through getTableStructure and getName. insertToTable packs
 * one album into ContentValues for the inherited insert. getAlbums reads every row back as an
 * AlbumsHandler, highest id first.
 */
package com.welvotra.du30.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.welvotra.du30.handler.AlbumsHandler;

import valritia.framework.database.Table;

import java.util.ArrayList;

/**
 * Albums table
 * 
 */
public class AlbumsTable extends Table {
	private static final String TAG = AlbumsTable.class.getSimpleName();
	private static final String TABLE_NAME = "albums_table";

	private static final String COL_ID = "id";
	private static final String COL_ALBUM_NAME = "album_name";
	private static final String COL_DATE_PUBLISHED = "date_published";
	private static final String COL_COVER_PHOTO_PATH = "cover_photo_path";

	/**
	 * The id is the integer primary key and comes from the caller rather than being generated, so
	 * each album needs its own id.
	 */
	private static final String TABLE_STRUCTURE = "create table if not exists "
			+ TABLE_NAME + "(" + COL_ID + " integer primary key, "
			+ COL_ALBUM_NAME + " text, " + COL_DATE_PUBLISHED + " text, "
			+ COL_COVER_PHOTO_PATH + " text);";

	@Override
	public String getTableStructure() {
		return TABLE_STRUCTURE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	public void insertToTable(int id, String albumName, String datePublished,
			String coverPhotoPath) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, id);
		values.put(COL_ALBUM_NAME, albumName);
		values.put(COL_DATE_PUBLISHED, datePublished);
		values.put(COL_COVER_PHOTO_PATH, coverPhotoPath);
		Log.i(TAG, "inserting to table: " + getName() + " "
				+ values.toString());
		insert(values);
	}

	public ArrayList<AlbumsHandler> getAlbums() {
		ArrayList<AlbumsHandler> albums = new ArrayList<AlbumsHandler>();
		// Descending id order puts the largest id first, e.g. ids 3, 7, 5 come back as 7, 5, 3.
		Cursor cursor = rawQuery("select * from " + getName()
				+ " order by id desc", null);

		// moveToFirst returns false on an empty table, so no rows gives an empty list, never null;
		// the cursor is closed in both cases before returning.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				AlbumsHandler albumsHandler = new AlbumsHandler();
				albumsHandler.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
				albumsHandler.setAlbumName(cursor.getString(cursor
						.getColumnIndex(COL_ALBUM_NAME)));
				albumsHandler.setDatePublished(cursor.getString(cursor
						.getColumnIndex(COL_DATE_PUBLISHED)));
				albumsHandler.setCoverPhotoPath(cursor.getString(cursor
						.getColumnIndex(COL_COVER_PHOTO_PATH)));
				albums.add(albumsHandler);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return albums;
	}
}
