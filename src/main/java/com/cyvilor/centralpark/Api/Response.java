package com.cyvilor.centralpark.Api;

import java.util.List;

/**
 * Request callback. Every method is a no-op by default, so subclasses override only what they
 * need. onComplete runs after either onSuccess or onError.
 */
public abstract class Response<T> {

    /**
     * Called when the request completes successfully and results are available
     *
     * @param results  a list of data items corresponding to the request
     */
    public void onSuccess (List<T> results) {
    }

    /**
     * Called if a request fails due to network error or the like
     */
    public void onError() {
    }

    /**
     * Called after the request completes, regardless of whether it succeeded or not
     */
    public void onComplete() {
    }


}
