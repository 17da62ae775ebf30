// Stand-in for Google Play services: one candidate for the device's current place.
package com.google.android.gms.location.places;

public final class PlaceLikelihood {

    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
