/*
 * Stand-in for the callback of the com.http.request HTTP client library, which can't be had here:
 * only what the app uses.
 */
package com.http.request.callback;

public interface RequestCallback {
    /** The reply body of a request answered 200, on the main thread. */
    void onSuccess(String body);

    /** Why the request failed, on the main thread. */
    void onFailure(Exception e);
}
