// Stand-in for the Facebook SDK: signs in with the device's own account instead of the sign-in service.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Signs in with the account set in the system property facebook.id (read at call time): the
 * registered callback gets onSuccess when it is set and onError when not, on the main thread.
 */
public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        String id = System.getProperty("facebook.id");
        final boolean signedIn = id != null && !id.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    target.onSuccess(new LoginResult(new AccessToken()));
                } else {
                    target.onError(new FacebookException("No Facebook account is set on this device"));
                }
            }
        });
    }
}
