/*
 * Sends a user's rating for one video to the server and reports back the new average rating.
 * rateVideo posts user_id, video_id and rating while a progress dialog is shown, then parses a
 * JSON object whose status flag chooses between reading the average rating and reading a server
 * message. On every failure path an alert dialog is shown, and the listener gets onResponse(false,
 * 0) only after that dialog is dismissed. Success calls onResponse(true, averageRating) directly.
 */
package com.welvotra.du30.main.model;

import android.content.DialogInterface;
import android.util.Log;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsModel
{
	private MainScreen mScreen;
	private static final String TAG = VideoDetailsModel.class.getSimpleName();
	
	public VideoDetailsModel(MainScreen screen)
	{
		mScreen = screen;
	}
	
	public void rateVideo(int videoID, float rating, final OnRatingSuccessListener listener)
	{
		String url = AppConstants.getRateVideoUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		request.setProgressDialog("Rating video...");
		
		request.addParams("user_id", "" + (new UserTable()).getUser().getUserID());
		request.addParams("video_id", "" + videoID);
		// The float is sent as its Java text form, e.g. 4.0f becomes "4.0".
		request.addParams("rating", "" + rating);
		
		Log.i(TAG, "rateVideo url: " + request.getURL());
		Log.i(TAG, "rateVideo params: " + request.getParam().toString());
		
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener()
		{
			@Override
			public void onNetworkException()
			{
				// The listener is not told about the failure until the user dismisses this alert.
				DialogUtil.showAlertDialog(mScreen, "Internet connection is required for this process",
						new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						listener.onResponse(false, 0);
					}
				});
			}
		});
		
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener()
		{
			@Override
			public void onException(Exception e, String message)
			{
				e.printStackTrace();
				
				DialogUtil.showAlertDialog(mScreen, message, new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						listener.onResponse(false, 0);
					}
				});
			}
		});
		
		request.setOnResponseListener(new WebServiceInterface.onResponseListener()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i(TAG, "rateVideo response: " + response);
				
				String eMessage = null;
				// Stays 0 unless status is true, so every failure reports an average of 0.
				float averageRating = 0;
				
				try
				{
					JSONObject jobj = new JSONObject(response);
					
					// A false status makes the response's own message the alert text instead of
					// Server Error.
					boolean status = jobj.getBoolean("status");
					
					if (status)
					{
						// The new average arrives as a string, e.g. "3.5", and is parsed to 3.5f.
						averageRating = Float.valueOf(jobj.getString("rating"));
					}
					else
					{
						eMessage = jobj.getString("message");
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				if (eMessage != null)
				{
					DialogUtil.showAlertDialog(mScreen, eMessage, new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							listener.onResponse(false, 0);
						}
					});
				}
				else
				{
					listener.onResponse(true, averageRating);
				}
			}
		});
		
		request.execute();
	}
	
	/**
	 * isSuccess false always comes with averageRating 0.
	 */
	public interface OnRatingSuccessListener
	{
		void onResponse(boolean isSuccess, float averageRating);
	}
}
