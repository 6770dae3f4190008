package com.velnono.core.net;

/**
 * Base for the anonymous callbacks handed to RESTClient and HttpClient.
 */
public abstract class HttpResult implements HttpResultInterface {

    /**
     * Declares neither callback, so every subclass must implement both onSuccess and onFailed.
     */
    private static final String TAG = HttpResult.class.getSimpleName();
}
