package com.velnono.core.net;

/**
 * What was asked: the HTTP method and the url.
 */
public class HttpRequest {

    /**
     * The url is kept as passed in, without the query parameters that GET and DELETE add later.
     */
    private final String method;
    private final String url;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
