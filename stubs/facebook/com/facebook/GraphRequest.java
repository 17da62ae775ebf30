// Stand-in for the Facebook SDK: the me-request, answered from the device's account settings.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A me-request. executeAsync answers on the main thread with the system properties facebook.id,
 * facebook.email, facebook.first_name and facebook.last_name (read at that moment) as the fields
 * id, email, first_name and last_name; unset ones are left out.
 */
public final class GraphRequest {

    private static final String[] FIELDS = { "id", "email", "first_name", "last_name" };

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /** The stand-in always answers with all the fields it has, so the requested ones are not kept. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        try {
            for (String field : FIELDS) {
                object.put(field, System.getProperty("facebook." + field));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
