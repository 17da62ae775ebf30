// Stand-in for Google Play services: a filter for current-place lookups; the stand-in applies none.
package com.google.android.gms.location.places;

public final class PlaceFilter {

    private PlaceFilter() {
    }
}
