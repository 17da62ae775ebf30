// Stand-in for Google Play services: the candidates for the device's current place.
package com.google.android.gms.location.places;

import java.util.List;

public final class PlaceLikelihoodBuffer {

    private final List<PlaceLikelihood> likelihoods;

    PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods) {
        this.likelihoods = likelihoods;
    }

    public int getCount() {
        return likelihoods.size();
    }

    public PlaceLikelihood get(int index) {
        return likelihoods.get(index);
    }

    /** The stand-in's candidates live in an ordinary list: there is nothing else to release. */
    public void release() {
    }
}
