/*
 * Reports a latitude and longitude for the stored user to the server as a fire-and-forget POST;
 * failures are only logged and the response body is ignored, so callers get no result or error
 * back.
 */
package com.welvotra.du30.main.model;

import android.util.Log;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

public class MainScreenModel {
	
	private static final String TAG = MainScreenModel.class.getSimpleName();
	
	private MainScreen mScreen;
	
	public MainScreenModel(MainScreen screen) {
		mScreen = screen;
	}
	
	public void sendLatLong(double lat, double lng) {
		String url = AppConstants.getUpdateLatLongUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen,
				Method.POST);
		request.setURL(url);
		// The user id is read from UserTable at call time, so this needs a stored user such as the
		// one LoginModel writes; doubles become text by concatenation, e.g. 14.5 gives "14.5".
		request.addParams("user_id", "" + new UserTable().getUser().getUserID());
		request.addParams("longitude", "" + lng);
		request.addParams("latitude", "" + lat);
		Log.i(TAG, "updateLatLong url: " + request.getURL());
		Log.i(TAG, "updateLatLong params: " + request.getParam().toString());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {
			@Override
			public void onNetworkException() {
				Log.i(TAG, "no internet connection");
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {
			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				Log.i(TAG, "onException: " + message);
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "responded!");
			}
		});
		request.execute();
	}
}
