/*
 * Fetches a batch of photo albums from the server, caches them in the local albums table and
 * reports the result to a caller-supplied listener. getAlbums builds a POST carrying the count;
 * each of the three failure paths (network failure, request exception, unparsable JSON) shows a
 * toast and passes (false, null), while a fully parsed array passes (true, list).
 */
package com.welvotra.du30.main.model;

import android.util.Log;
import android.widget.Toast;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.AlbumsTable;
import com.welvotra.du30.handler.AlbumsHandler;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryModel {
	
	private static final String TAG = GalleryModel.class.getSimpleName();

	public interface OnAlbumRetrieveListener {
		public void onRetrieve(boolean success, ArrayList<AlbumsHandler> albums);
	}
	
	private MainScreen mScreen;
	
	public GalleryModel(MainScreen screen) {
		mScreen = screen;
	}
	
	/**
	 * A requestCount of 1 clears the cached albums before inserting, so that request replaces the
	 * cache and any other value appends its rows; for example 1 with three albums leaves three
	 * rows, and a following 2 adds its rows beside them.
	 */
	public void getAlbums(final int requestCount, final OnAlbumRetrieveListener listener) {
		String url = AppConstants.getAlbumsUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen,
				Method.POST);
		request.setURL(url);
		request.addParams("count", "" + requestCount);
		Log.i(TAG, "getAlbums url: " + request.getURL());
		Log.i(TAG, "getAlbums params: " + request.getParam().toString());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {
			@Override
			public void onNetworkException() {
				DialogUtil.showToast(mScreen, "no internet connection", Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {
			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showToast(mScreen, message, Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getAlbums response: " + response);
				ArrayList<AlbumsHandler> list = new ArrayList<AlbumsHandler>();
				String eMessage = null;
				try {
					JSONArray jarray = new JSONArray(response);
					AlbumsTable albumsTable = new AlbumsTable();
					if (requestCount == 1) {
						albumsTable.delete();
					}
					// An empty array still counts as success with an empty list; with a count of 1
					// it also leaves the cache empty.
					for (int ctr = 0; ctr < jarray.length(); ctr++) {
						JSONObject jobj = jarray.getJSONObject(ctr);
						AlbumsHandler handler = new AlbumsHandler();
						int id = jobj.getInt("album_id");
						String albumName = jobj.getString("album_name");
						String coverPhotoPath = jobj.getString("cover_photo");
						String datePublished = jobj.getString("date_published");
						handler.setId(id);
						handler.setAlbumName(albumName);
						handler.setCoverPhotoPath(coverPhotoPath);
						handler.setDatePublished(datePublished);
						list.add(handler);
						albumsTable.insertToTable(id, albumName, datePublished, coverPhotoPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				if (eMessage != null) {
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
					listener.onRetrieve(false, null);
				} else {
					listener.onRetrieve(true, list);
				}
			}
		});
		request.execute();
	}
}
