// Stand-in for Google Play services: finds the current place from the device's last known location.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * getCurrentPlace answers on the main thread with one place at the last known location of the
 * GPS provider, else of the network provider, or with an empty buffer when there is none.
 */
public final class PlaceDetectionApi {

    PlaceDetectionApi() {
    }

    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(final GoogleApiClient client, PlaceFilter filter) {
        return new PendingResult<PlaceLikelihoodBuffer>() {
            @Override
            public void setResultCallback(final ResultCallback<PlaceLikelihoodBuffer> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(currentPlaces(client.getContext()));
                    }
                });
            }
        };
    }

    private static PlaceLikelihoodBuffer currentPlaces(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        List<PlaceLikelihood> likelihoods = location == null
                ? Collections.<PlaceLikelihood>emptyList()
                : Collections.singletonList(new PlaceLikelihood(
                        new Place(new LatLng(location.getLatitude(), location.getLongitude()))));
        return new PlaceLikelihoodBuffer(likelihoods);
    }
}
