/*
 * Links photo paths to albums in one SQLite table, where each row holds an album id and a photo
 * path under a generated row id. Photos are added one at a time with insertToTable, listed per
 * album by getImages and removed per album by deletePhotos.
 */
package com.welvotra.du30.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import valritia.framework.database.Table;

import java.util.ArrayList;

public class PhotosTable extends Table {
	private static final String TAG = PhotosTable.class.getSimpleName();
	private static final String TABLE_NAME = "photos_table";
	private static final String COL_ID = "id";
	private static final String COL_ALBUM_ID = "album_id";
	private static final String COL_PHOTO_PATH = "photo_path";

	/**
	 * The id is autoincrement and insertToTable leaves it out, so SQLite assigns it; only album_id
	 * ties a photo to its album.
	 */
	private static final String TABLE_STRUCTURE = "create table if not exists "
			+ TABLE_NAME + "(" + COL_ID + " integer primary key autoincrement, "
			+ COL_ALBUM_ID + " integer, "
			+ COL_PHOTO_PATH + " text);";

	@Override
	public String getTableStructure() {
		return TABLE_STRUCTURE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}
	
	public void insertToTable(int albumID, String photoPath) {
		ContentValues values = new ContentValues();
		values.put(COL_ALBUM_ID, albumID);
		values.put(COL_PHOTO_PATH, photoPath);
		Log.i(TAG, "inserting to table: " + getName() + " " + values.toString());
		insert(values);
	}

	public ArrayList<String> getImages(int albumId) {
		ArrayList<String> photos = new ArrayList<String>();
		// There is no order by clause, so paths come back in whatever order SQLite yields; an
		// album id with no rows gives an empty list.
		Cursor cursor = rawQuery("select * from " + getName()
				+ " where album_id=" + albumId, null);

		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				photos.add(cursor.getString(cursor.getColumnIndex(COL_PHOTO_PATH)));
				
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return photos;
	}
	
	public void deletePhotos(int albumID) {		
		delete(COL_ALBUM_ID + "=" + albumID, null);
	}
}
