/*
 * Signs the user in with Facebook and passes the profile on. onCreate initialises the SDK, creates
 * a CallbackManager and registers a login callback on it, and the button starts a login that asks
 * for public_profile and email. On success, a me-request fetches the id, email and names
 * asynchronously. Its callback builds the picture URL and hands everything to LoginModel. A cancel
 * only logs, and an error shows its message in a dialog.
 */
package com.welvotra.du30.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welvotra.du30.BaseActivity;
import com.welvotra.du30.R;
import com.welvotra.du30.main.model.LoginModel;

import valritia.framework.utilities.DialogUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Sign-in screen. The login button signs in with Facebook, the profile is read with a me-request
 * and handed to LoginModel, which stores the user and opens MainScreen.
 */
public class LoginScreen extends BaseActivity {

    private static final String TAG = LoginScreen.class.getSimpleName();

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before the CallbackManager and LoginManager below are created or used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login_screen);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.i(TAG, "me request response: " + object);
                                // optString returns an empty string when a field is absent from
                                // the response, so LoginModel may receive empty values rather than
                                // null.
                                String id = object.optString("id");
                                String email = object.optString("email");
                                String firstName = object.optString("first_name");
                                String lastName = object.optString("last_name");
                                // Only the id varies in this URL; an empty id still produces a
                                // string, just without a user segment.
                                String profilePicturePath = "https://graph.facebook.com/" + id + "/picture?type=large";

                                new LoginModel(LoginScreen.this).facebookLogin(id, email, firstName, lastName, profilePicturePath);
                            }
                        });
                Bundle parameters = new Bundle();
                // Without an explicit fields list, the me-request returns only a default subset,
                // so the four fields read in onCompleted are requested by name.
                parameters.putString("fields", "id,email,first_name,last_name");
                request.setParameters(parameters);
                // Sends the request off the main thread and returns at once; onCompleted runs
                // later, after onSuccess has returned.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "facebook login cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                // The error is printed to the log and also shown in an alert with an OK button.
                DialogUtil.showAlertDialog(LoginScreen.this, e.getMessage());
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the login flow. Its outcome comes back through onActivityResult into
                // the callback registered above, never as a return value of this call.
                LoginManager.getInstance().logInWithReadPermissions(LoginScreen.this,
                        Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers the login result to the FacebookCallback. Without it,
        // neither onSuccess, onCancel nor onError would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
