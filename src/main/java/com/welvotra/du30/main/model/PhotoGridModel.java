/*
 * Loads one page of an album's photos from the server and mirrors it into PhotosTable. Each photo
 * is reduced to the string "id^path". For example, photo_id 12 with path "a/b.jpg" gives
 * "12^a/b.jpg". That same string is passed to the listener and stored in the table, so anything
 * that reads either one must split on '^'.
 */
package com.welvotra.du30.main.model;

import android.util.Log;
import android.widget.Toast;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.PhotosTable;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGridModel {

	private static final String TAG = PhotoGridModel.class.getSimpleName();
	
	private MainScreen mScreen;
	
	public PhotoGridModel(MainScreen screen) {
		mScreen = screen;
	}
	
	/**
	 * requestCount is both the page sent as "count" and the signal to reset the cache. The
	 * listener gets (true, list) or (false, null).
	 */
	public void getPhotos(final int albumID, final int requestCount, final OnPhotosRetrieveListener listener){
		
		String url = AppConstants.getPhotosUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		request.addParams("album_id", ""+albumID);
		request.addParams("count", ""+requestCount);
		Log.i(TAG, "getPhotos url: " + request.getURL());
		Log.i(TAG, "getPhotos params: " + request.getParam().toString());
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
				Log.i(TAG, "getPhotos response: "+response);
				ArrayList<String> list = new ArrayList<String>();
				String eMessage = null;
				try {
					// The response must be a bare JSON array; this endpoint has no status wrapper.
					JSONArray jarray = new JSONArray(response);
					
					PhotosTable photosTable = new PhotosTable();
					// The first page replaces the album's cached rows and later pages append to
					// them. This delete runs before parsing, so a failed first page can leave the
					// cache emptied or partly filled.
					if (requestCount == 1) {
						photosTable.deletePhotos(albumID);
					}
					
					for(int ctr=0;ctr<jarray.length();ctr++){
						JSONObject jobj = jarray.getJSONObject(ctr);
						String photoPath = jobj.getString("path");
						int photoID = jobj.getInt("photo_id");
						
						String mergedPath = photoID + "^" + photoPath;
						
						list.add(mergedPath);
						
						// Rows are written one at a time inside the loop, so the rows stored
						// before a JSONException stay in the table even though the listener is
						// told the call failed.
						photosTable.insertToTable(albumID, mergedPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				if(eMessage != null){
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
					listener.onRetrieve(false, null);
				}else{
					listener.onRetrieve(true, list);
				}
			}
		});
		
		request.execute();
	}
	
	public interface OnPhotosRetrieveListener{
		void onRetrieve(boolean success, ArrayList<String> photos);
	}
}
