/*
 * Keeps message board posts (title, publish date, cover photo path, type and video path) in a
 * SQLite table and converts them to and from MessageBoardHandler objects. The inherited Table base
 * takes the create statement and table name from the two overrides. insertToTable writes one post
 * through the inherited insert, and getMessages reads all posts back, highest id first.
 */
package com.welvotra.du30.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.welvotra.du30.handler.MessageBoardHandler;

import valritia.framework.database.Table;

import java.util.ArrayList;

public class MessageBoardTable extends Table {
	private static final String TAG = MessageBoardTable.class.getSimpleName();
	private static final String TABLE_NAME = "message_board_table";
	private static final String COL_ID = "id";
	private static final String COL_TITLE = "title";
	private static final String COL_DATE_PUBLISHED = "date_published";
	private static final String COL_COVER_PHOTO_PATH = "cover_photo_path";
	private static final String COL_TYPE = "type";
	private static final String COL_VIDEO_PATH = "video_path";

	/**
	 * A newly created table already gets type and video_path, but because of "if not exists" a
	 * table that already exists keeps its old columns, which is the case the two ALTER statements
	 * below cover.
	 */
	private static final String TABLE_STRUCTURE = "create table if not exists "
			+ TABLE_NAME + "(" + COL_ID + " integer primary key, " + COL_TITLE
			+ " text, " + COL_DATE_PUBLISHED + " text, "
			+ COL_COVER_PHOTO_PATH + " text, " + COL_TYPE + " text, "
			+ COL_VIDEO_PATH + " text" + ");";

	/**
	 * Each string adds one column to an existing table and is public so code outside this class
	 * can run it; SQLite rejects adding a column that is already there, so each applies once per
	 * table.
	 */
	public static final String V2_TYPE = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + COL_TYPE + " TEXT";
	public static final String V2_VIDEO_PATH = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + COL_VIDEO_PATH + " TEXT";

	@Override
	public String getTableStructure() {
		return TABLE_STRUCTURE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}
	
	public void insertToTable(int id, String title, String datePublished,
			String coverPhotoPath, String type, String videoPath) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, id);
		values.put(COL_TITLE, title);
		values.put(COL_DATE_PUBLISHED, datePublished);
		values.put(COL_COVER_PHOTO_PATH, coverPhotoPath);
		values.put(COL_TYPE, type);
		values.put(COL_VIDEO_PATH, videoPath);
		Log.i(TAG, "inserting to " + getName() + " " + values.toString());
		insert(values);
	}

	public ArrayList<MessageBoardHandler> getMessages() {
		ArrayList<MessageBoardHandler> messageBoard = new ArrayList<MessageBoardHandler>();
		Cursor cursor = rawQuery("select * from " + getName()
				+ " order by id desc", null);

		// Each row becomes one handler in descending id order, e.g. ids 2 and 9 give the post with
		// id 9 first; an empty table gives an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				MessageBoardHandler messageBoardHandler = new MessageBoardHandler();
				messageBoardHandler.setId(cursor.getInt(cursor
						.getColumnIndex(COL_ID)));
				messageBoardHandler.setTitle(cursor.getString(cursor
						.getColumnIndex(COL_TITLE)));
				messageBoardHandler.setDatePublished(cursor.getString(cursor
						.getColumnIndex(COL_DATE_PUBLISHED)));
				messageBoardHandler.setCoverPhotoPath(cursor.getString(cursor
						.getColumnIndex(COL_COVER_PHOTO_PATH)));
				messageBoardHandler.setType(cursor.getString(cursor
						.getColumnIndex(COL_TYPE)));
				messageBoardHandler.setVideoPath(cursor.getString(cursor
						.getColumnIndex(COL_VIDEO_PATH)));

				messageBoard.add(messageBoardHandler);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return messageBoard;
	}
}
