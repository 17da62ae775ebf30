// Stand-in for Google Play services: the reason a client failed to connect; the stand-in never fails.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
