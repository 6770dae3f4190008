package com.velnono.core.net;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What was asked: the HTTP method, the url as the caller gave it (before the params were added
 * to it) and a copy of the params (empty when there were none).
 */
public class HttpRequest {

    private static final String TAG = HttpRequest.class.getSimpleName();

    private final String method;
    private final String url;
    private final Map<String, String> params;

    public HttpRequest(String method, String url, Map<String, String> params) {
        this.method = method;
        this.url = url;
        this.params = params != null
                ? Collections.unmodifiableMap(new LinkedHashMap<String, String>(params))
                : Collections.<String, String>emptyMap();
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return method + " " + url + " " + params;
    }
}
