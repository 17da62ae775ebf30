/*
 * Sends a poll vote, or asks whether the user has already voted, through one POST endpoint. When
 * the server reports that a vote exists, the response's per-candidate tally strings are copied
 * into the screen's SharedPreferences under the SP_VOTE_* keys. The listener then reports whether
 * results are available. Failures are shown only as toasts.
 */
package com.welvotra.du30.main.model;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PollsModel {

	private static final String TAG = PollsModel.class.getSimpleName();
	
	private MainScreen mScreen;
	
	public PollsModel(MainScreen screen) {
		mScreen = screen;
	}
	
	/**
	 * checkHasVoted=true adds action=check, so the call only queries. The vote, date and location
	 * fields are still sent either way. The user id comes from the locally stored UserTable row.
	 */
	public void vote(final boolean checkHasVoted, String candidate, String date, double latitude, double longitude, final OnVoteRetrieveListener listener){
		
		String url = AppConstants.getVoteUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		request.setProgressDialog("Loading...");
		// The "action" parameter is omitted entirely for a real vote; it is not sent with a
		// different value.
		if(checkHasVoted){
			request.addParams("action", "check");
		}
		request.addParams("vote", candidate);
		request.addParams("vote_date", date);
		request.addParams("latitude", ""+latitude);
		request.addParams("longitude", ""+longitude);
		UserTable userTable = new UserTable();
		request.addParams("user_id", ""+userTable.getUser().getUserID());
		
		Log.i(TAG, "vote url: "+request.getURL());
		Log.i(TAG, "vote params: "+request.getParam().toString());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {
			
			@Override
			public void onNetworkException() {
				// This failure path and the general exception path below only show a toast and do
				// not call the listener.
				DialogUtil.showToast(mScreen, "no internet connection", Toast.LENGTH_LONG);
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {
			
			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showToast(mScreen, message, Toast.LENGTH_LONG);
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {
			
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "vote response: "+response);
				String eMessage = null;
				try {
					JSONObject jobj = new JSONObject(response);
					// This endpoint uses "result" rather than the "status" key that the other
					// models read. When it is false, neither the listener nor a toast is
					// triggered.
					boolean status = jobj.getBoolean("result");
					if(status){
						if(!checkHasVoted){
							// save the voting statistics in preferences
							String duterte = jobj.getString("duterte");
							String binay = jobj.getString("binay");
							String poe = jobj.getString("grace");
							String roxas = jobj.getString("mar");
							String santiago = jobj.getString("miriam");
							
							SharedPreferences.Editor editor = mScreen.getSharedPreferences().edit();
							editor.putString(AppConstants.SP_VOTE_DUTERTE, duterte);
							editor.putString(AppConstants.SP_VOTE_BINAY, binay);
							editor.putString(AppConstants.SP_VOTE_POE, poe);
							editor.putString(AppConstants.SP_VOTE_ROXAS, roxas);
							editor.putString(AppConstants.SP_VOTE_SANTIAGO, santiago);
							// commit() writes synchronously, so the tallies are in preferences
							// before the listener runs.
							editor.commit();
							
							listener.onResponse(true);
						}else{
							// In check mode, "voted" decides the outcome: true saves the tallies
							// and reports success, false reports (false) so the caller can offer
							// voting.
							boolean hasVoted = jobj.getBoolean("voted");
							if(hasVoted){
								// save the voting statistics in preferences
								String duterte = jobj.getString("duterte");
								String binay = jobj.getString("binay");
								String poe = jobj.getString("grace");
								String roxas = jobj.getString("mar");
								String santiago = jobj.getString("miriam");
								
								SharedPreferences.Editor editor = mScreen.getSharedPreferences().edit();
								editor.putString(AppConstants.SP_VOTE_DUTERTE, duterte);
								editor.putString(AppConstants.SP_VOTE_BINAY, binay);
								editor.putString(AppConstants.SP_VOTE_POE, poe);
								editor.putString(AppConstants.SP_VOTE_ROXAS, roxas);
								editor.putString(AppConstants.SP_VOTE_SANTIAGO, santiago);
								editor.commit();
								
								listener.onResponse(true);
							}else{
								listener.onResponse(false);
							}
						}
					}
				} catch (JSONException e) {
					// A missing tally key makes the whole response count as "Server Error", even
					// when "result" was true.
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				if(eMessage != null){
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
				}
			}
		});
		request.execute();
	}
	
	public interface OnVoteRetrieveListener{
		void onResponse(boolean success);
	}
}
