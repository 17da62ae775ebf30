/*
 * Sends a Facebook-based login to the server and, on success, stores the returned user as the
 * local user row before opening MainScreen. The request shows a progress dialog; network failures,
 * request exceptions and malformed responses are reported as alert dialogs, and nothing is
 * returned to the caller.
 */
package com.welvotra.du30.main.model;

import android.util.Log;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.BaseActivity;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
	
	private static final String TAG = LoginModel.class.getSimpleName();
	
	private BaseActivity mActivity;

	public LoginModel(BaseActivity activity) {
		mActivity = activity;
	}

	public void facebookLogin(final String facebookID, final String email, 
			final String firstName, final String lastName,
			final String profilePicturePath) {
		String url = AppConstants.getFacebookLoginUrl();
		WebServiceRequest request = new WebServiceRequest(mActivity,
				Method.POST);
		request.setURL(url);
		request.setProgressDialog("Logging in...");
		request.addParams("facebookID", facebookID);
		request.addParams("email", email);
		request.addParams("first_name", firstName);
		request.addParams("last_name", lastName);
		request.addParams("imagePath", profilePicturePath);
		Log.i(TAG, "facebookLogin url: " + request.getURL());
		Log.i(TAG, "facebookLogin params: " + request.getParam().toString());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {
			@Override
			public void onNetworkException() {
				DialogUtil
						.showAlertDialog(mActivity,
								"Internet connection is required for this process.");
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {
			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showAlertDialog(mActivity, message);
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "facebookLogin response: " + response);
				String eMessage = null;
				try {
					JSONObject jobj = new JSONObject(response);
					boolean status = jobj.getBoolean("status");
					// A false status ends here silently: no dialog, no table change and no screen
					// switch.
					if (status) {
						// All three fields are read before the table is cleared, so a response
						// missing any of them raises JSONException and leaves the previously
						// stored user untouched.
						int userID = jobj.getInt("user_id");
						int hasVoted = jobj.getInt("voted");
						boolean canUpload = jobj.getBoolean("canUpload");
						UserTable userTable = new UserTable();
						// Deleting first replaces any earlier user instead of adding a second row
						// beside it.
						userTable.delete();
						userTable.insertToTable(userID, facebookID, email, firstName, lastName, hasVoted, profilePicturePath, canUpload);
						// Runs only after the new row is stored, so the next screen never opens on
						// a failed or rejected login.
						mActivity.switchScreen(MainScreen.class, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				if (eMessage != null) {
					DialogUtil.showAlertDialog(mActivity, eMessage);
				}
			}
		});
		request.execute();
	}
}
