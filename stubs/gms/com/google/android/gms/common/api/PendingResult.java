// Stand-in for Google Play services: an answer that arrives later on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<R> callback);
}
