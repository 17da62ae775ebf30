// Stand-in for Google Play services: the Places entry points the app uses.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();

    private Places() {
    }
}
