package com.velnono.core.net;

/**
 * Callbacks of an asynchronous request. Both run on OkHttp's thread, not the UI thread.
 */
public interface HttpResultInterface {

    /**
     * A 2xx answer; result is the response body as a String.
     */
    void onSuccess(HttpRequest request, int httpStatus, Object result);

    /**
     * Any other status, with e an IOException "HTTP " + status; or httpStatus -1 when the request
     * could not be made or its answer could not be read.
     */
    void onFailed(HttpRequest request, int httpStatus, Exception e);
}
