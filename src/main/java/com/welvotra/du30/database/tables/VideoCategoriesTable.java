/*
 * Stores video categories with a name and a request count, and builds VideoCategoryHandler objects
 * that carry their category's videos. getCategories walks the categories from the highest id down.
 * For each one it asks a VideoItemTable for the videos with the same category_id, so every
 * returned category has its video list attached. updateRequestCount changes the stored count for
 * one category.
 */
package com.welvotra.du30.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.welvotra.du30.handler.VideoCategoryHandler;

import valritia.framework.database.Table;

import java.util.ArrayList;

public class VideoCategoriesTable extends Table {
	private static final String TAG = VideoCategoriesTable.class.getSimpleName();
	private static final String TABLE_NAME = "video_categories_table";
	private static final String COL_CATEGORY_ID = "category_id";
	private static final String COL_CATEGORY_NAME = "category_name";
	private static final String COL_REQUEST_COUNT = "request_count";

	private static final String TABLE_STRUCTURE = "create table if not exists "
			+ TABLE_NAME + "(" + COL_CATEGORY_ID + " integer primary key, "
			+ COL_CATEGORY_NAME + " text, "
			+ COL_REQUEST_COUNT + " integer" + ");";

	@Override
	public String getTableStructure() {
		return TABLE_STRUCTURE;
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	/**
	 * request_count is left unset here, so it stays empty until updateRequestCount writes it.
	 */
	public void insertToTable(int categoryID, String categoryName) {
		ContentValues values = new ContentValues();
		values.put(COL_CATEGORY_ID, categoryID);
		values.put(COL_CATEGORY_NAME, categoryName);
		Log.i(TAG, "inserting to " + getName() + " " + values.toString());
		insert(values);
	}

	public ArrayList<VideoCategoryHandler> getCategories() {
		ArrayList<VideoCategoryHandler> categories = new ArrayList<VideoCategoryHandler>();
		
		// One VideoItemTable is created before the loop and reused for every category's query.
		VideoItemTable videoItemTable = new VideoItemTable();
		Cursor cursor = rawQuery("select * from " + getName()
				+ " order by category_id desc", null);

		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				VideoCategoryHandler videoCategoryHandler = new VideoCategoryHandler();
				videoCategoryHandler.setCategoryID(cursor.getInt(cursor
						.getColumnIndex(COL_CATEGORY_ID)));
				videoCategoryHandler.setCategory(cursor.getString(cursor
						.getColumnIndex(COL_CATEGORY_NAME)));
				
				//must be at least 1 after fetching
				int requestCount =  cursor.getInt(cursor.getColumnIndex(COL_REQUEST_COUNT));
				// A stored count of 0 becomes 1 and any other value passes through, e.g. 0 gives 1
				// and 4 gives 4.
				requestCount = requestCount == 0 ? 1 : requestCount; 				
				videoCategoryHandler.setRequestCount(requestCount);
				
				videoCategoryHandler.setVideos(videoItemTable
						.getVideos(cursor.getInt(cursor
								.getColumnIndex(COL_CATEGORY_ID))));
				categories.add(videoCategoryHandler);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return categories;
	}

	public void updateRequestCount(int categoryID, int requestCount) {
		ContentValues values = new ContentValues();
		values.put(COL_REQUEST_COUNT, requestCount);
		// Only the row whose category_id equals the given id changes; an id with no row changes
		// nothing.
		update(values, COL_CATEGORY_ID + "=" + categoryID);
	}
}
