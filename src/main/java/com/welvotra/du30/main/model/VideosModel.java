/*
 * Tells the server that a video was viewed, using a GET request that carries the video ID in the
 * video parameter. The call is fire-and-forget: there is no listener, dialog or toast. Network
 * failures, request exceptions and responses are only written to the log, and the response body is
 * never read.
 */
package com.welvotra.du30.main.model;

import android.util.Log;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

public class VideosModel
{
	private MainScreen mScreen;
	private static final String TAG = VideosModel.class.getSimpleName();
	
	public VideosModel(MainScreen screen)
	{
		mScreen = screen;
	}
	
	/**
	 * Returns nothing and takes no callback, so the caller cannot tell whether the count update
	 * reached the server.
	 */
	public void updateViewCount(int videoID)
	{
		String url = AppConstants.getUpdateViewCountUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.GET);
		request.setURL(url);
		
		// The key here is video, not video_id as in the rating request.
		request.addParams("video", "" + videoID);
		
		Log.i(TAG, "updateViewCount url: " + request.getURL());
		Log.i(TAG, "updateViewCount params: " + request.getParam().toString());
		
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener()
		{
			@Override
			public void onNetworkException()
			{
				Log.i(TAG, "no internet");
			}
		});
		
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener()
		{
			@Override
			public void onException(Exception e, String message)
			{
				e.printStackTrace();
				
				Log.i(TAG, "onException: " + message);
			}
		});
		
		request.setOnResponseListener(new WebServiceInterface.onResponseListener()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i(TAG, "responded!");
			}
		});
		
		request.execute();
	}
}
