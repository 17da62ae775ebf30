/*
 * Fetches a batch of message-board entries, caches them in the local message board table and hands
 * them to a caller-supplied listener. It follows the same shape as the album fetch: a POST with
 * the count, a toast plus (false, null) on network failure, request exception or malformed JSON,
 * and (true, list) once the whole array parses. Entries of the video type also carry a video link.
 */
package com.welvotra.du30.main.model;

import android.util.Log;
import android.widget.Toast;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.MessageBoardTable;
import com.welvotra.du30.handler.MessageBoardHandler;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardModel {
	
	private static final String TAG = MessageBoardModel.class.getSimpleName();
	
	public interface OnMessageRetrieveListener {
		public void onRetrieve(boolean success, ArrayList<MessageBoardHandler> messages);
	}
	
	private MainScreen mScreen;
	
	public MessageBoardModel(MainScreen screen) {
		mScreen = screen;
	}
	
	public void getMessages(final int requestCount, final OnMessageRetrieveListener listener) {
		String url = AppConstants.getMessagesUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen,
				Method.POST);
		request.setURL(url);
		request.addParams("count", "" + requestCount);
		Log.i(TAG, "getMessages url: " + request.getURL());
		Log.i(TAG, "getMessages params: " + request.getParam().toString());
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
				Log.i(TAG, "getMessages response: " + response);
				ArrayList<MessageBoardHandler> list = new ArrayList<MessageBoardHandler>();
				String eMessage = null;
				try {
					JSONArray jarray = new JSONArray(response);
					MessageBoardTable messageBoardTable = new MessageBoardTable();
					// A count of 1 empties the cached entries first, so that request replaces the
					// cache and any other count appends, e.g. 1 then 2 grows the table instead of
					// resetting it.
					if (requestCount == 1) {
						messageBoardTable.delete();
					}
					// An empty array is a success with an empty list.
					for (int ctr = 0; ctr < jarray.length(); ctr++) {
						JSONObject jobj = jarray.getJSONObject(ctr);
						int id = jobj.getInt("board_id");
						String title = jobj.getString("board_name");
						String datePublished = jobj.getString("date_published");
						String coverPhotoPath = jobj.getString("cover_photo");
						String type = jobj.getString("type");
						// Non-video entries keep an empty path, and video_link is only read when
						// type equals MSG_TYPE_VIDEO, so other entries need not send it; a video
						// entry without it fails the whole response.
						String videoPath = "";
						if (type.equals(AppConstants.MSG_TYPE_VIDEO)) {
							videoPath = jobj.getString("video_link");
						}
						MessageBoardHandler handler = new MessageBoardHandler();
						handler.setId(id);
						handler.setTitle(title);
						handler.setDatePublished(datePublished);
						handler.setCoverPhotoPath(coverPhotoPath);
						handler.setType(type);
						handler.setVideoPath(videoPath);
						list.add(handler);
						messageBoardTable.insertToTable(id, title, datePublished, coverPhotoPath, type, videoPath);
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
