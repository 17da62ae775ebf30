/*
 * Stores videos grouped by category, each with a title, description, publish date, thumbnail and
 * video paths, a rating, a has-rated flag and a type, and maps the rows to VideoItemHandler
 * objects. insertToTable writes one video. getVideos returns all videos of one category and is
 * what VideoCategoriesTable uses to fill each category. deleteVideos clears a category, and
 * updateRating records a rating for one video id.
 */
package com.welvotra.du30.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.welvotra.du30.handler.VideoItemHandler;

import valritia.framework.database.Table;

import java.util.ArrayList;

public class VideoItemTable extends Table {
	private static final String TAG = VideoItemTable.class.getSimpleName();
	private static final String TABLE_NAME = "video_item_table";
	private static final String COL_ID = "id";
	private static final String COL_CATEGORY_ID = "category_id";
	private static final String COL_TITLE = "title";
	private static final String COL_DESCRIPTION = "description";
	private static final String COL_DATE_PUBLISHED = "date_published";
	private static final String COL_THUMBNAIL_PATH = "thumbnail_path";
	private static final String COL_VIDEO_PATH = "video_path";
	private static final String COL_RATING = "rating";
	private static final String COL_HAS_RATED = "has_rated";
	private static final String COL_TYPE = "type";

	/**
	 * No column is a primary key, so the schema does not stop two rows from sharing an id; rating
	 * and has_rated are both text columns.
	 */
	private static final String TABLE_STRUCTURE = "create table if not exists "
			+ TABLE_NAME + "(" + COL_ID + " integer, " + COL_CATEGORY_ID
			+ " integer, " + COL_TITLE + " text, " 
			+ COL_DESCRIPTION + " text, " + COL_DATE_PUBLISHED
			+ " text, " + COL_THUMBNAIL_PATH + " text, " + COL_VIDEO_PATH
			+ " text, " + COL_RATING + " text, " + COL_HAS_RATED + " text, "
			+ COL_TYPE + " text" + ");";

	public static final String V2_TYPE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_TYPE + " TEXT";
	
	@Override
	public String getTableStructure() {
		return TABLE_STRUCTURE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	public void insertToTable(int id, int categoryID, String title,
			String description, String datePublished, String thumbnailPath,
			String videoPath, float rating, boolean hasRated, String type) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, id);
		values.put(COL_CATEGORY_ID, categoryID);
		values.put(COL_TITLE, title);
		values.put(COL_DESCRIPTION, description);
		values.put(COL_DATE_PUBLISHED, datePublished);
		values.put(COL_THUMBNAIL_PATH, thumbnailPath);
		values.put(COL_VIDEO_PATH, videoPath);
		// The float goes into a text column and is kept in its text form, e.g. 4.5 becomes "4.5",
		// which getVideos parses back with Float.valueOf.
		values.put(COL_RATING, rating);
		// has_rated holds the text "true" or "false", the form that getVideos compares against.
		values.put(COL_HAS_RATED, hasRated ? "true" : "false");
		values.put(COL_TYPE, type);
		Log.i(TAG, "inserting to " + getName() + " " + values.toString());
		insert(values);
	}

	public ArrayList<VideoItemHandler> getVideos(int categoryID) {
		ArrayList<VideoItemHandler> videos = new ArrayList<VideoItemHandler>();
		// Rows are selected by category_id with no ordering; a category with no rows gives an
		// empty list.
		Cursor cursor = select(COL_CATEGORY_ID + "=" + categoryID, null);

		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				VideoItemHandler videoItemHandler = new VideoItemHandler();
				videoItemHandler.setId(cursor.getInt(cursor
						.getColumnIndex(COL_ID)));
				videoItemHandler.setTitle(cursor.getString(cursor
						.getColumnIndex(COL_TITLE)));
				videoItemHandler.setDescription(cursor.getString(cursor
						.getColumnIndex(COL_DESCRIPTION)));
				videoItemHandler.setDatePublished(cursor.getString(cursor
						.getColumnIndex(COL_DATE_PUBLISHED)));
				videoItemHandler.setThumbnailPath(cursor.getString(cursor
						.getColumnIndex(COL_THUMBNAIL_PATH)));
				videoItemHandler.setVideoPath(cursor.getString(cursor
						.getColumnIndex(COL_VIDEO_PATH)));
				// Only the exact text "true" marks a video as rated; "false" or any other text
				// gives false.
				videoItemHandler.setHasRated(cursor.getString(cursor
						.getColumnIndex(COL_HAS_RATED)).equals("true"));
				videoItemHandler.setRating(Float.valueOf(cursor.getString(cursor
						.getColumnIndex(COL_RATING))));
				videoItemHandler.setType(cursor.getString(cursor
						.getColumnIndex(COL_TYPE)));

				videos.add(videoItemHandler);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return videos;		
	}
	
	public void deleteVideos(int categoryID) {	
		delete(COL_CATEGORY_ID + "=" + categoryID, null);
	}

	public void updateRating(int videoID, float rating) {
		ContentValues values = new ContentValues();
		values.put(COL_RATING, rating);
		values.put(COL_HAS_RATED, "true");
		// The new rating and the rated flag are set in one update. Ids are not unique, so every
		// row with that id changes, e.g. a video id filed under two categories has both rows
		// updated.
		update(values, COL_ID + "=" + videoID);
		
	}
}
