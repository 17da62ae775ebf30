/*
 * Keeps a user's profile (ids, email, names, vote flag, picture path and upload permission) in a
 * SQLite table and maps it to a UserHandler. insertToTable writes a row, getUser reads the first
 * row back, and setVoted sets the vote flag. The code treats the table as holding one user:
 * getUser reads a single row and setVoted passes no row filter.
 */
package com.welvotra.du30.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.welvotra.du30.handler.UserHandler;

import valritia.framework.database.Table;

public class UserTable extends Table {
	private static final String TAG = UserTable.class.getSimpleName();
	private static final String TABLE_NAME = "user_table";
	private static final String COL_USER_ID = "user_id";
	private static final String COL_FACEBOOK_ID = "facebook_id";
	private static final String COL_EMAIL = "email";
	private static final String COL_FIRST_NAME = "first_name";
	private static final String COL_LAST_NAME = "lat_name";
	private static final String COL_HAS_VOTED = "has_voted";
	private static final String COL_PROFILE_PICTURE = "profile_picture";
	private static final String COL_CAN_UPLOAD = "can_upload";

	/**
	 * The two yes/no values are stored differently: has_voted as an integer that is compared with
	 * 1, can_upload as the text "true" or "false".
	 */
	private static final String TABLE_STRUCTURE = "create table if not exists "
			+ TABLE_NAME + "(" 
			+ COL_USER_ID + " integer primary key, "
			+ COL_FACEBOOK_ID + " text, "
			+ COL_EMAIL + " text, "
			+ COL_FIRST_NAME + " text, "
			+ COL_LAST_NAME + " text, " 
			+ COL_HAS_VOTED + " integer, " 
			+ COL_PROFILE_PICTURE + " text, "
			+ COL_CAN_UPLOAD + " text"
			+ ");";

	/**
	 * These ALTER statements add the picture and upload columns to a table created without them,
	 * since "create table if not exists" leaves such a table unchanged.
	 */
	public static final String V2_PROFILE_PICTURE = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + COL_PROFILE_PICTURE + " TEXT";
	public static final String V3_CAN_UPLOAD = "ALTER TABLE " + TABLE_NAME
			+ " ADD COLUMN " + COL_CAN_UPLOAD + " TEXT";

	@Override
	public String getTableStructure() {
		return TABLE_STRUCTURE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}
	
	public void insertToTable(int userID, String facebookID, String email,
			String firstName, String lastName, int hasVoted,
			String profilePicturePath, boolean canUpload) {
		ContentValues values = new ContentValues();
		values.put(COL_USER_ID, userID);
		values.put(COL_FACEBOOK_ID, facebookID);
		values.put(COL_EMAIL, email);
		values.put(COL_FIRST_NAME, firstName);
		values.put(COL_LAST_NAME, lastName);
		values.put(COL_HAS_VOTED, hasVoted);
		values.put(COL_PROFILE_PICTURE, profilePicturePath);
		values.put(COL_CAN_UPLOAD, canUpload ? "true" : "false");
		Log.i(TAG, "inserting to " + getName() + " " + values.toString());
		insert(values);
	}

	public UserHandler getUser() {
		Cursor cursor = select(); // select all items

		UserHandler userHandler = null;
		// Only the first row is read; with no rows the method returns null, so callers must check
		// for null.
		if (cursor != null && cursor.moveToFirst()) {
			userHandler = new UserHandler();
			userHandler.setUserID(cursor.getInt(cursor
					.getColumnIndex(COL_USER_ID)));
			userHandler.setFacebookID(cursor.getString(cursor
					.getColumnIndex(COL_FACEBOOK_ID)));
			userHandler.setEmail(cursor.getString(cursor
					.getColumnIndex(COL_EMAIL)));
			userHandler.setFirstName(cursor.getString(cursor
					.getColumnIndex(COL_FIRST_NAME)));
			userHandler.setLastName(cursor.getString(cursor
					.getColumnIndex(COL_LAST_NAME)));
			// Any value other than 1 counts as not voted, e.g. 0 and 2 both give false.
			userHandler.setHasVoted(cursor.getInt(cursor
					.getColumnIndex(COL_HAS_VOTED)) == 1);
			userHandler.setProfilePicturePath(cursor.getString(cursor
					.getColumnIndex(COL_PROFILE_PICTURE)));

			String canUpload = cursor.getString(cursor
					.getColumnIndex(COL_CAN_UPLOAD));
			// A null can_upload, which is what existing rows hold after the column is added by
			// ALTER, reads as false.
			userHandler.setCanUpload(canUpload != null ? canUpload.equals("true")
					: false);
		}
		if (cursor != null) {
			cursor.close();
		}
		return userHandler;
	}

	public void setVoted() {
		ContentValues values = new ContentValues();
		// The string "1" goes into the integer column, so getUser reads it back as 1 and reports
		// true; no filter is passed to the inherited update.
		values.put(COL_HAS_VOTED, "1");
		update(values, null);
	}
}
