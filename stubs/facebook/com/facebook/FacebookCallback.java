// Stand-in for the Facebook SDK: the callback a sign-in reports to.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
